// Stand-in for entagged's AudioFileIO (entagged is not served): hands the reading to jaudiotagger.
package entagged.audioformats;

import entagged.audioformats.exceptions.CannotReadException;

import java.io.File;

public final class AudioFileIO {
	private AudioFileIO() {
	}

	/**
	 * Reads the audio header of the file. Any file jaudiotagger can't read throws
	 * CannotReadException.
	 */
	public static AudioFile read(File file) throws CannotReadException {
		try {
			return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(file).getAudioHeader());
		} catch (Exception e) {
			throw new CannotReadException(file + ": " + e.getMessage());
		}
	}
}
