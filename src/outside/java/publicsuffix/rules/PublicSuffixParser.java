/*
 * Parses a compact encoded trie of public suffix rules into a map from name to PublicSuffixType.
 * parseRules joins all lines and calls parseLabels repeatedly on a fresh deque, each call
 * consuming one top-level node. parseLabels reads a label up to a marker character and pushes it.
 * It records a rule for '!', '?', ':' or ','. It then recurses into children unless the marker
 * ends the node; '&' only opens children.
 */
package publicsuffix.rules;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;
import com.google.thirdparty.publicsuffix.PublicSuffixType;

import java.util.ArrayDeque;

@GwtCompatible
public final class PublicSuffixParser {
	public static final Joiner JOINER = Joiner.on("");

	/**
	 * Reads one node starting at {@code start}, adds the rules it ends and returns the number
	 * of characters consumed.
	 */
	public static int parseLabels(
			ArrayDeque<StringBuilder> labels,
			String string,
			int start,
			ImmutableMap.Builder<String, PublicSuffixType> rules) {
		int length = string.length();
		char type = Character.MIN_VALUE;
		int i;
		for (i = start; i < length; i++) {
			type = string.charAt(i);
			if (type == '&' || type == '?' || type == '!' || type == ':' || type == ',') {
				break;
			}
		}
		// Each label is reversed on push, and the deque is joined from its head, so the innermost
		// label comes first in the rule name.
		labels.push(new StringBuilder(string.subSequence(start, i)).reverse());
		if (type == '!' || type == '?' || type == ':' || type == ',') {
			String name = JOINER.join(labels);
			if (name.length() > 0) {
				rules.put(name, PublicSuffixType.fromCode(type));
			}
		}
		i++;
		// '?' and ',' close this node at once; otherwise children are parsed until one ends on '?'
		// or ',', which also closes this node.
		if (type != '?' && type != ',') {
			while (i < length) {
				i += parseLabels(labels, string, i, rules);
				if (string.charAt(i) == '?' || string.charAt(i) == ',') {
					i++;
					break;
				}
			}
		}
		// Popping restores the deque for the caller; the returned count includes the closing
		// marker characters.
		labels.pop();
		return i - start;
	}

	public static ImmutableMap<String, PublicSuffixType> parseRules(CharSequence... ruleLines) {
		String line = JOINER.join(ruleLines);
		ImmutableMap.Builder<String, PublicSuffixType> rules = ImmutableMap.builder();
		int length = line.length();
		for (int i = 0; i < length; /* i incremented in the loop */) {
			i += parseLabels(Queues.newArrayDeque(), line, i, rules);
		}
		return rules.buildOrThrow();
	}
}
