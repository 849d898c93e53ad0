package com.ixnetor.wordfeud.lib;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A rule set: the dictionary, and with it the language and tile set, that a game is played with.
 * Games and invitations carry the rule set's id. The ids and languages below must match the
 * server's rule sets.
 * 
 * Names are the languages' names in the user's language, for example "Danish" on an English
 * phone; the description is the language's own name, "Dansk", or empty when that is the same.
 */
public class RuleSet {
	private static final int[] IDS = { 0, 1, 2, 3, 4, 5, 6, 7 };
	private static final String[] LANGUAGES = { "en", "da", "de", "es", "fr", "nl", "no", "sv" };

	private int mId;
	private String mName;
	private String mDescription;

	private RuleSet(int id, String name, String description) {
		mId = id;
		mName = name;
		mDescription = description;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Never null; empty when there is nothing to add to the name.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * All rule sets, sorted by name in the user's language.
	 */
	public static List<RuleSet> getSortedRuleSets(Context context) {
		final Locale locale = getLocale(context);
		ArrayList<RuleSet> ruleSets = new ArrayList<RuleSet>();
		for (int i = 0; i < IDS.length; i++) {
			ruleSets.add(create(IDS[i], LANGUAGES[i], locale));
		}
		final Collator collator = Collator.getInstance(locale);
		Collections.sort(ruleSets, new Comparator<RuleSet>() {
			@Override
			public int compare(RuleSet a, RuleSet b) {
				return collator.compare(a.mName, b.mName);
			}
		});
		return ruleSets;
	}

	/**
	 * The name of the rule set with this id, or "Rule set 42" for an id this client does not know.
	 */
	public static String getRuleSetName(Context context, int id) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == id) {
				return create(IDS[i], LANGUAGES[i], getLocale(context)).getName();
			}
		}
		return "Rule set " + id;
	}

	private static RuleSet create(int id, String language, Locale userLocale) {
		Locale ruleSetLocale = new Locale(language);
		String name = StringUtils.capitalize(ruleSetLocale.getDisplayLanguage(userLocale));
		String ownName = StringUtils.capitalize(ruleSetLocale.getDisplayLanguage(ruleSetLocale));
		String description = ownName.equals(name) ? "" : ownName;
		return new RuleSet(id, name, description);
	}

	@SuppressWarnings("deprecation")
	private static Locale getLocale(Context context) {
		Locale locale = null;
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
		}
		return locale != null ? locale : Locale.getDefault();
	}
}
