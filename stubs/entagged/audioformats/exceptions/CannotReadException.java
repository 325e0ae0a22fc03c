// Stand-in for entagged's CannotReadException: the file's audio data can't be read.
package entagged.audioformats.exceptions;

public class CannotReadException extends Exception {
	public CannotReadException(String message) {
		super(message);
	}
}
