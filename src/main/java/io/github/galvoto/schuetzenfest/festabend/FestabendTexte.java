/*
 * Defines translation keys as string constants, grouped by feature. ALLE gathers them together
 * with one extra polonaise key that has no constant of its own. The values are raw keys, not
 * display text, so editing a string breaks its link to the matching translation.
 */
package io.github.galvoto.schuetzenfest.festabend;

/**
 * Übersetzungsschlüssel des Festabends.
 */
public final class FestabendTexte {

	// Registerkarte
	public static final String TAB = "itemGroup.schuetzenfest.festabend";

	// DJ-Pult
	public static final String PULT_AN = "meldung.schuetzenfest.dj_pult.titel";
	/**
	 * The DJ-desk messages share the prefix meldung.schuetzenfest.dj_pult, with the case as the
	 * last segment.
	 */
	public static final String PULT_AUS = "meldung.schuetzenfest.dj_pult.aus";
	public static final String PULT_SZENE = "meldung.schuetzenfest.dj_pult.szene";
	public static final String PULT_GESPERRT = "meldung.schuetzenfest.dj_pult.gesperrt";
	public static final String PULT_MIKROFON = "meldung.schuetzenfest.dj_pult.mikrofon";
	public static final String PULT_LIVE = "meldung.schuetzenfest.dj_pult.live";
	/**
	 * The livestream keys sit under the DJ-desk prefix rather than a prefix of their own.
	 */
	public static final String LIVESTREAM_HINWEIS = "meldung.schuetzenfest.dj_pult.livestream_hinweis";
	public static final String LIVESTREAM_KNOPF = "meldung.schuetzenfest.dj_pult.livestream_knopf";
	public static final String LIVESTREAM_AN = "meldung.schuetzenfest.dj_pult.livestream_an";
	public static final String LIVESTREAM_AUS = "meldung.schuetzenfest.dj_pult.livestream_aus";
	public static final String LIVESTREAM_OHNE_SVC = "meldung.schuetzenfest.dj_pult.livestream_ohne_svc";
	/**
	 * These two voice-chat keys use the voicechat prefix instead of meldung, unlike the messages
	 * around them.
	 */
	public static final String SVC_KATEGORIE = "voicechat.schuetzenfest.dj_pult";
	public static final String SVC_KATEGORIE_BESCHREIBUNG = "voicechat.schuetzenfest.dj_pult.beschreibung";

	// Licht
	public static final String LICHT_AN = "meldung.schuetzenfest.licht.an";
	public static final String LICHT_AUS = "meldung.schuetzenfest.licht.aus";

	// Zeltbarometer
	public static final String BAROMETER = "festabend.schuetzenfest.barometer";
	/**
	 * Only this barometer key is a message; BAROMETER itself uses the festabend prefix.
	 */
	public static final String BAROMETER_KEINE_FEIER = "meldung.schuetzenfest.barometer.keine_feier";

	// Schunkeln
	public static final String SCHUNKELN_LOS = "meldung.schuetzenfest.schunkeln.los";
	public static final String SCHUNKELN_AN = "meldung.schuetzenfest.schunkeln.an";
	public static final String SCHUNKELN_AUS = "meldung.schuetzenfest.schunkeln.aus";
	public static final String SCHUNKELN_HINWEIS = "meldung.schuetzenfest.schunkeln.hinweis";
	public static final String SCHUNKELN_KEINE_FEIER = "meldung.schuetzenfest.schunkeln.keine_feier";

	// Polonaise
	public static final String POLONAISE_LOS = "meldung.schuetzenfest.polonaise.los";
	public static final String POLONAISE_ANGEHAENGT = "meldung.schuetzenfest.polonaise.angehaengt";
	public static final String POLONAISE_SPITZE = "meldung.schuetzenfest.polonaise.spitze";
	public static final String POLONAISE_VERLASSEN = "meldung.schuetzenfest.polonaise.verlassen";
	public static final String POLONAISE_ABGEHAENGT = "meldung.schuetzenfest.polonaise.abgehaengt";
	public static final String POLONAISE_ZU_FRUEH = "meldung.schuetzenfest.polonaise.zu_frueh";
	/**
	 * The polonaise key ending in .lied exists only as a literal in ALLE, not as a constant here.
	 */
	public static final String POLONAISE_ENDE = "meldung.schuetzenfest.polonaise.ende";

	// Krönungsball und Zapfenstreich
	public static final String KROENUNGSBALL = "meldung.schuetzenfest.kroenungsball";
	/**
	 * Extends the coronation-ball key by one segment, as the last-song and party keys extend the
	 * tattoo key.
	 */
	public static final String KROENUNGSBALL_KOENIG = "meldung.schuetzenfest.kroenungsball.koenig";
	public static final String ZAPFENSTREICH = "meldung.schuetzenfest.zapfenstreich";
	public static final String LETZTES_LIED = "meldung.schuetzenfest.zapfenstreich.letztes_lied";
	/**
	 * Sits directly under meldung.schuetzenfest, not under the tattoo key like its neighbours.
	 */
	public static final String FEIERABEND = "meldung.schuetzenfest.feierabend";
	public static final String PARTY = "meldung.schuetzenfest.zapfenstreich.party";

	/** Alle Schlüssel. */
	public static final String[] ALLE = {
			TAB,
			PULT_AN, PULT_AUS, PULT_SZENE, PULT_GESPERRT, PULT_MIKROFON, PULT_LIVE,
			LIVESTREAM_HINWEIS, LIVESTREAM_KNOPF, LIVESTREAM_AN, LIVESTREAM_AUS, LIVESTREAM_OHNE_SVC,
			SVC_KATEGORIE, SVC_KATEGORIE_BESCHREIBUNG,
			LICHT_AN, LICHT_AUS,
			BAROMETER, BAROMETER_KEINE_FEIER,
			SCHUNKELN_LOS, SCHUNKELN_AN, SCHUNKELN_AUS, SCHUNKELN_HINWEIS, SCHUNKELN_KEINE_FEIER,
			POLONAISE_LOS, POLONAISE_ANGEHAENGT, POLONAISE_SPITZE, POLONAISE_VERLASSEN,
			POLONAISE_ABGEHAENGT, POLONAISE_ZU_FRUEH, POLONAISE_ENDE, "meldung.schuetzenfest.polonaise.lied",
			KROENUNGSBALL, KROENUNGSBALL_KOENIG, ZAPFENSTREICH, LETZTES_LIED, FEIERABEND, PARTY
	};

	/**
	 * The class holds only constants and can't be instantiated.
	 */
	private FestabendTexte() {
	}
}
