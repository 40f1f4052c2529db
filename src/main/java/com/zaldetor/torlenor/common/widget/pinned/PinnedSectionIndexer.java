package com.zaldetor.torlenor.common.widget.pinned;

import android.widget.SectionIndexer;

/**
 * Sections by first letter of a pinyin string: "#" for anything that is not a letter, then A to Z.
 * updateSections takes the rows' pinyin in list order.
 */
public class PinnedSectionIndexer implements SectionIndexer {

	private static final String[] SECTIONS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private String[] mPinyins = new String[0];
	private int[] mPositions = new int[SECTIONS.length];

	public void updateSections(String[] pinyins) {
		mPinyins = pinyins;
		for (int s = SECTIONS.length - 1; s >= 0; s--) {
			// a section with no row points at the next section that has one
			mPositions[s] = s == SECTIONS.length - 1 ? pinyins.length : mPositions[s + 1];
			for (int i = 0; i < pinyins.length; i++) {
				if (getSectionIndex(pinyins[i]) == s) {
					mPositions[s] = i;
					break;
				}
			}
		}
	}

	public int getSectionIndex(String pinyin) {
		if (pinyin == null || pinyin.length() == 0) {
			return 0;
		}
		char c = Character.toUpperCase(pinyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? c - 'A' + 1 : 0;
	}

	public String getSectionTitle(String pinyin) {
		return SECTIONS[getSectionIndex(pinyin)];
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= SECTIONS.length) {
			return 0;
		}
		return mPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mPinyins.length) {
			return 0;
		}
		return getSectionIndex(mPinyins[position]);
	}
}
