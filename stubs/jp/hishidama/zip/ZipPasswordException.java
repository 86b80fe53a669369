/*
 * Stand-in for jp.hishidama.zip.ZipPasswordException, which no package registry serves: an
 * encrypted entry was read with no password or a wrong one.
 */
package jp.hishidama.zip;

public class ZipPasswordException extends java.util.zip.ZipException {
	public ZipPasswordException(String message) {
		super(message);
	}
}
