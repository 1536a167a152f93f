/*
 * Replaces digits inside spans opened by [n1] or [n3], each running to the next tag of any kind,
 * with speakable symbol characters, then strips the tags. The symbols come once from a
 * string-array resource.
 */
package com.elvator.common.speaker;

import android.content.Context;

import com.elvator.common.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeakerTools {
	/**
	 * 数字对应的朗读符号，下标10用于[n3]标签中的数字1。
	 */
	private static char[] mNumSymbols = null;

	public static final String clearNumTagsForSpeaking(String str) {
		Matcher m = mNumTagsPattern.matcher(str);
		return m.replaceAll("");
	}

	private static final void fillSymbolsIfEmpty(Context context) {
		if (mNumSymbols == null) {
			String[] numstr = context.getResources().getStringArray(
					R.array.num_symbols);
			mNumSymbols = new char[numstr.length];
			for (int i = 0 ; i < numstr.length ; ++i) {
				mNumSymbols[i] = numstr[i].charAt(0);
			}
		}
	}

	/**
	 * 从start开始查找str中指定标签的下一个起始位置，找不到返回-1。
	 * @param strs
	 * @param tagIndex 在 mTags里的索引。
	 * @param start
	 * @return
	 */
	private static final int findNextTag(String strs, int tagIndex, int start){
		return strs.indexOf(mTags[tagIndex], start);
	}

	private static final String[] mTags = { "[n1]", "[n2]", "[n3]", "[n4]" };
	private static final Pattern mNumTagsPattern = Pattern
			.compile("\\[n[134]\\]");
	public static final String transNumToWord(Context context, String str) {
		fillSymbolsIfEmpty(context);

		char[] strs = str.toCharArray();
		final int strlen = strs.length;

		// Only even slots ([n1], [n3]) are searched here; odd slots stay 0, which is below any
		// start, so the first pass searches them from there.
		int marks[] = new int[mTags.length];
		{
			for (int j = 0; j < marks.length; j += 2) {
				marks[j] = SpeakerTools.findNextTag(str, j, 0);
				// 目前只有0跟2用到前一个数字，奇数不用。
			}
		}

		for (;;) {
			int before = 1;
			int anchor = marks[0];
			// The nearer of [n1] and [n3] opens the next span; before becomes 0 only for [n3].
			if (marks[2] >= 0 && (marks[2] < anchor || anchor < 0)) {
				anchor = marks[2];
				before = 0;
			}

			if (anchor == -1)
				break;
			int i = anchor + 4; // 起始位置，
			int end = strlen;

			for (int j = 0; j < marks.length; ++j) {
				int m = marks[j];
				// 已越过的标签重新向后查找
				if (m >= 0 && m < i) {
					// Re-searching the consumed opener from i moves it past this span, which
					// advances the outer loop and stops it once both openers return -1.
					marks[j] = m = SpeakerTools.findNextTag(str, j, i);

				}
				if (m >= 0 && m < end) {
					end = m;
				}
			}

			for (; i < end; ++i) {
				char c = strs[i];
				if (!Character.isDigit(c))
					continue;

				int num = Integer.valueOf("" + c);
				// E.g. "[n3]12" maps '1' to mNumSymbols[10] and '2' to mNumSymbols[2].
				if (before == 0 && num == 1) {
					num += 9;
				}

				strs[i] = mNumSymbols[num];
			}
		} // for(;;)

		return SpeakerTools.clearNumTagsForSpeaking(String.valueOf(strs));
	}

}
