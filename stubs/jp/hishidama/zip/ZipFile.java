/*
 * Stand-in for jp.hishidama.zip.ZipFile, which no package registry serves: reads a zip file,
 * with traditional zip encryption and entry names in a given encoding, by handing on to zip4j.
 */
package jp.hishidama.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.model.FileHeader;

public class ZipFile {
	private final net.lingala.zip4j.ZipFile zip;

	public ZipFile(File file, String encoding) {
		zip = new net.lingala.zip4j.ZipFile(file);
		zip.setCharset(Charset.forName(encoding));
		// the password's bytes are used as they are given
		zip.setUseUtf8CharsetForPasswords(false);
	}

	public void setPassword(byte[] password) {
		char[] chars = new char[password.length];
		for (int i = 0; i < password.length; i++) chars[i] = (char) (password[i] & 0xff);
		zip.setPassword(chars);
	}

	public Iterator<ZipEntry> getEntriesIterator() throws IOException {
		List<ZipEntry> entries = new ArrayList<ZipEntry>();
		for (FileHeader header : zip.getFileHeaders()) entries.add(new ZipEntry(header));
		return entries.iterator();
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		try {
			return zip.getInputStream(entry.header);
		} catch (net.lingala.zip4j.exception.ZipException e) {
			if (e.getType() == net.lingala.zip4j.exception.ZipException.Type.WRONG_PASSWORD)
				throw new ZipPasswordException(entry.getName() + ": " + e.getMessage());
			throw e;
		}
	}

	public void close() throws IOException {
		zip.close();
	}
}
