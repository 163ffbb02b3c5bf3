/*
 * Parses a little-endian binary table of frame records into an array of Frame objects and returns
 * them by index through Frame.copy(). The constructor fills four shared static id tables. loadFrom
 * reads the stream into one buffer, takes a 16-bit record count, and then decodes each record
 * field by field with a single running offset, so the fields must appear in exactly this order.
 * lastIndex, getFrame and getLastFrame read the array that loadFrom built, so they need a load
 * first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class FrameLoader {
	/**
	 * These tables are static, so every FrameLoader shares them, and each construction rewrites
	 * them with the same six consecutive ids.
	 */
	public static short[] frameIdsA = new short[6];
	public static short[] frameIdsB = new short[6];
	public static short[] frameIdsC = new short[6];
	public static short[] frameIdsD = new short[6];
	
	/**
	 * Null until loadFrom runs; its length is the record count read from the data.
	 */
	private Frame[] frames;
	
	public FrameLoader() {
		frameIdsA[0] = 1074;
		frameIdsA[1] = 1075;
		frameIdsA[2] = 1076;
		frameIdsA[3] = 1077;
		frameIdsA[4] = 1078;
		frameIdsA[5] = 1079;
		
		frameIdsB[0] = 1037;
		frameIdsB[1] = 1038;
		frameIdsB[2] = 1039;
		frameIdsB[3] = 1040;
		frameIdsB[4] = 1041;
		frameIdsB[5] = 1042;
		
		frameIdsC[0] = 1068;
		frameIdsC[1] = 1069;
		frameIdsC[2] = 1070;
		frameIdsC[3] = 1071;
		frameIdsC[4] = 1072;
		frameIdsC[5] = 1073;
		
		frameIdsD[0] = 1004;
		frameIdsD[1] = 1005;
		frameIdsD[2] = 1006;
		frameIdsD[3] = 1007;
		frameIdsD[4] = 1008;
		frameIdsD[5] = 1009;
	}
	
	/**
	 * Reads one block of at most 4096 bytes; all values are little-endian 16-bit, strings are one
	 * byte per char. Reads until the stream ends or the block is full, since one read call may
	 * return fewer bytes than the data holds.
	 */
	public final boolean loadFrom(final InputStream inputStream) {
		try {
			byte[] buffer = new byte[4096];
			int total = 0, count;
			while (total < buffer.length && (count = inputStream.read(buffer, total, buffer.length - total)) > 0)
				total += count;
			
			// Bytes past what the stream delivered stay 0 and decode as zero fields. Each record
			// takes 38 bytes plus its two string lengths, so names of 5 and 4 chars make a 47-byte
			// record.
			int offset = 0;
			final short frameCount;
			// The low byte comes first, so bytes 0x03, 0x01 give 0x0103, which is 259. The short
			// cast makes any value from 0x8000 up negative.
			frameCount = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
			offset += 2;
			
			frames = new Frame[frameCount];
			
			for(int frameIndex = 0; frameIndex < frames.length; frameIndex++) {				
				frames[frameIndex] = new Frame();
				
				// Each string is a 16-bit length followed by that many bytes, and each byte is
				// widened to a char in the range 0..255.
				short nameLength = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				final StringBuffer nameBuffer = new StringBuffer(nameLength);
				for(int charIndex = 0; charIndex < nameLength; charIndex++) {
					nameBuffer.append((char)(buffer[offset] & 0xFF));
					offset++;
				}
				frames[frameIndex].setName(nameBuffer.toString());
				
				short firstNameLength = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				final StringBuffer firstNameBuffer = new StringBuffer(firstNameLength);
				for(int charIndex = 0; charIndex < firstNameLength; charIndex++) {
					firstNameBuffer.append((char)(buffer[offset] & 0xFF));
					offset++;
				}
				frames[frameIndex].setFirstName(firstNameBuffer.toString());
				
				frames[frameIndex].shooting = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].defense = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].passing = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].dunks = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				short rawScaleX = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				// The value is stored as raw times 6554, which is about a tenth of 65536, so raw 5
				// gives 32770.
				frames[frameIndex].scaleX = rawScaleX * 6554;
				
				short rawScaleY = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				frames[frameIndex].scaleY = rawScaleY * 6554;
				
				frames[frameIndex].rebounds = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].skill = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].width = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].height = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].originX = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].originY = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				frames[frameIndex].angle = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				
				short rawSpeedX = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				frames[frameIndex].speedX = rawSpeedX * 6554;
				
				short rawSpeedY = (short)((buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
				offset += 2;
				frames[frameIndex].speedY = rawSpeedY * 6554;
				
				// Casting back to byte undoes the mask, so raw values 128..255 are stored as
				// negatives; 0xFF becomes -1.
				frames[frameIndex].attr0 = (byte)(buffer[offset] & 0xFF);
				offset++;
				
				frames[frameIndex].attr1 = (byte)(buffer[offset] & 0xFF);
				offset++;
				
				frames[frameIndex].attr2 = (byte)(buffer[offset] & 0xFF);
				offset++;
				
				frames[frameIndex].attr3 = (byte)(buffer[offset] & 0xFF);
				offset++;
			}
		} catch (IOException e) {
			// An IOException can only come from the read loop, which runs before frames is
			// reassigned, so frames keeps its previous value.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns -1 when the data held zero records.
	 */
	public final short lastIndex() {
		return (short)(frames.length - 1);
	}
	
	/**
	 * Returns frames[index].copy() rather than the stored element. The index must be in
	 * 0..lastIndex().
	 */
	public final Frame getFrame(int index) {
		return frames[index].copy();
	}
	
	public final Frame getLastFrame() {
		return frames[frames.length - 1].copy();
	}
}
