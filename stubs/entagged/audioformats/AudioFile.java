// Stand-in for entagged's AudioFile: the header values of a file read by jaudiotagger.
package entagged.audioformats;

import org.jaudiotagger.audio.AudioHeader;

public class AudioFile {
	private final AudioHeader header;

	AudioFile(AudioHeader header) {
		this.header = header;
	}

	/**
	 * Bit rate in kbps.
	 */
	public int getBitrate() {
		return (int) header.getBitRateAsNumber();
	}
}
