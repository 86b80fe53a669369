/*
 * Stand-in for jp.hishidama.zip.ZipEntry, which no package registry serves: one entry of a
 * ZipFile, read through zip4j.
 */
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {
	final FileHeader header;

	ZipEntry(FileHeader header) {
		this.header = header;
	}

	public String getName() {
		return header.getFileName();
	}

	public long getSize() {
		return header.getUncompressedSize();
	}

	public boolean isDirectory() {
		return header.isDirectory();
	}
}
