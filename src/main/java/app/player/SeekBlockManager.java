/*
 * Keeps the played blocks of a media timeline as double positions and turns them to and from a
 * string of the form ST=start:end,start:end. A block's end is -1 while it is open.
 * currentBlockIndex names the block being played and starts at -1, so initSeekBlock,
 * restoreSeekState or selectBlockForSeek must run before extendCurrentBlock or endSeekBlock.
 * Methods that read or change the blocks field are synchronized on the instance.
 */
package app.player;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import app.selriza.Logger;

public class SeekBlockManager {

	class SeekBlock {
		public SeekBlock(double start) {
			super();
			this.start = start;
			this.end = -1;
		}
		double start;
		double end;
		public void setEnd(double end) {
			this.end = end;
		}
	}
	
	/**
	 * Orders blocks by ascending start. Equal starts compare as 0, so Collections.sort keeps their
	 * relative order.
	 */
	class StartComparator implements Comparator<SeekBlock> {
		@Override public int compare(SeekBlock object1, SeekBlock object2) {
			if(object1.start > object2.start) {
				return 1;
			} else if (object1.start == object2.start) {
				return 0;
			} else {
				return -1;
			}
		}	
	}
	
	Vector<SeekBlock> blocks = new Vector<SeekBlock>();
	int currentBlockIndex = -1;
	/**
	 * The end that endSeekBlock uses when it is given position 0.
	 */
	double defaultEnd = -1;
	
	/**
	 * Makes a deep copy, so serializeBlocks can sort and merge without changing the live blocks.
	 */
	public Vector<SeekBlock> copyBlocks(Vector<SeekBlock> blocks) {
		Vector<SeekBlock> tmp = new Vector<SeekBlock>();
		for (SeekBlock block : blocks) {
			SeekBlock copy = new SeekBlock(block.start);
			copy.setEnd(block.end);
			tmp.add(copy);
		}
		return tmp;
	}
	
	public synchronized void restoreSeekState(double playpos, double max, String state) {
		Logger.infoAlways("RestoreSeekLMS playpos="+playpos);
		
		blocks.clear();
		// Drops the three-character prefix, matching the ST= that serializeBlocks writes. A bare
		// ST= starts over with one open block at playpos.
		String extractSeek = state.substring(3);
		if (extractSeek == null || extractSeek.length() == 0) {
			initSeekBlock(playpos, max);
			return;
		}
		
		String[] blockStrings = extractSeek.split(",");
		if(blockStrings.length == 0) return;
		Logger.infoAlways("RestoreSeekLMS block.length="+blockStrings.length);
		
		int index = 0;
		for(String blockString : blockStrings) {
			// Each entry must be two integers joined by a colon, because Long.parseLong rejects
			// decimals.
			String[] strings = blockString.split(":");
			Logger.infoAlways("RestoreSeekLMS start="+strings[0]+"   END="+strings[1]);
			SeekBlock tmpBlock = new SeekBlock(Long.parseLong(strings[0]));
			tmpBlock.setEnd(Long.parseLong(strings[1]));
			blocks.add(tmpBlock);
		}
		
		for(SeekBlock block : blocks) {
			Logger.infoAlways("RestoreSeekLMS  index="+index+"  start="+(long)block.start+" end="+(long)block.end);
			// Looks for the block with start <= playpos < end; if none holds it, an open block at
			// playpos is added and made current. With blocks 0:10 and 30:40, playpos 35 selects
			// index 1, while playpos 20 adds a third block.
			if(block.start <= playpos && block.end > playpos) {
				break;
			}
			index++;
		}
		
		if(index == blocks.size()) {
			Logger.infoAlways("setSeekBlock not found and Add Block");
			SeekBlock tmpBlock = new SeekBlock(playpos);
			blocks.add(tmpBlock);
			currentBlockIndex = blocks.size() - 1;
		} else {
			currentBlockIndex = index;
		}
		defaultEnd = max;
	}
	
	/**
	 * Merges overlapping blocks on a sorted copy and writes out the closed ones. For example,
	 * 0:10, 5:8, 7:20 and 30:40 give ST=0:20,30:40: 5:8 lies inside 0:10, and 7:20 extends it to
	 * 20.
	 */
	public synchronized String serializeBlocks() {
		Vector<SeekBlock> temp = copyBlocks(blocks); 
		sortBlocks(temp);

		// check merge and add
		for(int i = 0; i < temp.size(); i++ )
		{ 
			SeekBlock copyBlock = temp.get(i); 
			for(int j = i+1; j < temp.size(); j++){ 
				SeekBlock mergeBlock = temp.get(j);
				// Open blocks and blocks already merged away (-1) are left alone. Because blocks
				// are sorted by start and copyBlock.end grows in place, a chain of overlaps folds
				// into one block in a single pass.
				if(mergeBlock.start >= 0 && mergeBlock.end >= 0) {
					if( mergeBlock.start >= copyBlock.start && mergeBlock.start <= copyBlock.end &&
						mergeBlock.end <= copyBlock.end ) {
						mergeBlock.start = -1;
						mergeBlock.end = -1;
					} else if (mergeBlock.start >= copyBlock.start && mergeBlock.start <= copyBlock.end &&
						mergeBlock.end >= copyBlock.end) {
						copyBlock.end = mergeBlock.end;
						mergeBlock.start = -1;
						mergeBlock.end = -1; 
					} 
				}
			}
		}

		// Re-sorting moves the erased -1 blocks to the front; the loop below skips them and any
		// zero-length blocks.
		sortBlocks(temp);

		// Serialize
		int index = 0;
		String seek = "ST=";
		for(SeekBlock block : temp) {
			Logger.infoAlways("getSeek  index="+index+"  start="+block.start+" end="+block.end);
			if(block.start == -1 || -1 == block.end) {
				Logger.infoAlways("getSeek Skip Block");
			} else if(block.start == block.end) {
				Logger.infoAlways("getSeek Skip Block");
			} else {
				seek += (long)block.start + ":" + (long)block.end + ",";
			}
			index++;
		}
		// Removes the trailing comma; with no usable blocks the result is just ST=.
		int idx = seek.lastIndexOf(",");
		if(idx>-1 && idx==seek.length()-1)
			seek = seek.substring(0,idx);
		return seek;
	}
	
	public synchronized void sortBlocks(Vector<SeekBlock> temp) {
		Logger.infoAlways("getSeekMerge Start");

		//sort
		Collections.sort(temp,  new StartComparator());
		int index = 0;
		for(SeekBlock block : temp) {
			Logger.infoAlways("getSeekMerge  index="+index+"  start="+block.start+" end="+block.end);
			index++;
		}

		Logger.infoAlways("getSeekMerge End");
	}

	public synchronized void initSeekBlock(double start,double defaultEnd) {
		Logger.infoAlways("initSeekBlock start="+start);
		blocks.clear();
		SeekBlock block = new SeekBlock(start);
		blocks.add(block);
		currentBlockIndex = 0;
		this.defaultEnd = defaultEnd;
	}
	
	/**
	 * Only moves the end forward, so an earlier position never shortens the block.
	 */
	public synchronized void extendCurrentBlock(double end) {
		SeekBlock block = blocks.get(currentBlockIndex);
		if(block.end < end) 
			block.setEnd(end);
	}
	
	public synchronized void endSeekBlock(double playpos) {
		Logger.infoAlways("setEndSeekBlock playpos="+playpos);
		// Unlike extendCurrentBlock, this sets the end unconditionally, even when it moves
		// backward.
		SeekBlock block = blocks.get(currentBlockIndex);
		if(playpos == 0.0) // no position given, fall back to defaultEnd
			block.setEnd(defaultEnd);
		else
			block.setEnd(playpos);
	}
	
	/**
	 * Matches seekto against start <= seekto < end, so open blocks never match; playpos is only
	 * logged. When no block matches, an open block at seekto is appended and made current.
	 */
	public synchronized void selectBlockForSeek(double playpos, double seekto) {
		Logger.infoAlways("setSeekBlock play="+playpos+" seekTo="+seekto);
		int index = 0;

		for(SeekBlock block : blocks) {
			Logger.infoAlways("setSeekBlock  index="+index+"  start="+(long)block.start+" end="+(long)block.end);
			if(block.start <= seekto && block.end > seekto) {
				break;
			}
			index++;
		}
		
		if(index == blocks.size()) {
			Logger.infoAlways("setSeekBlock not found and Add Block");
			SeekBlock block = new SeekBlock(seekto);
			blocks.add(block);
			currentBlockIndex = blocks.size() - 1;
		} else {
			currentBlockIndex = index;
		}
	}
}
