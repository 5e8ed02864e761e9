/*
 * Supplies the language choices and the current language code. ReadAllLanguage and
 * ReadAllTranslator each build a new list of LanguageBean on every call, pairing a display name
 * with a code. The two code helpers read currentLocal from MainActivity.runner, so that object and
 * its field must be set before either is called. ReadAllTranslator likewise needs
 * MainActivity.runner for its string resources.
 */
package net.lanvitro.trackingmore.data;

import java.util.LinkedList;

import net.lanvitro.trackingmore.MainActivity;
import net.lanvitro.trackingmore.R;

public class LanguageReader {
	
	
	
	/**
	 * Six fixed entries whose names are written in their own language rather than taken from
	 * resources, so they read the same under any locale; the codes match the set that
	 * CurrentSystemLanguage can return.
	 */
	public static LinkedList<LanguageBean> ReadAllLanguage() {
		
		LinkedList<LanguageBean> alllanguages=new  LinkedList<LanguageBean>();
		
		alllanguages.add(new LanguageBean("简体中文","zh"));
		alllanguages.add(new LanguageBean("English","en"));
		alllanguages.add(new LanguageBean("繁体中文","tw"));
		alllanguages.add(new LanguageBean("Español","es"));
		alllanguages.add(new LanguageBean("Русский","ru"));
		alllanguages.add(new LanguageBean("Italiano","it"));		
		
		return alllanguages;		
			
	}
	
	/**
	 * Each call reads every name again, so a locale change shows on the next call.
	 */
	public static LinkedList<LanguageBean> ReadAllTranslator() {
		
		LinkedList<LanguageBean> alllanguages=new  LinkedList<LanguageBean>();
		
		// Names come from string resources and so follow the app locale, while the codes are fixed
		// tags such as zh-CHS or sr-Latn; English and both Chinese forms lead, and the rest follow
		// in alphabetical order of their resource names.
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_english),"en"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_chinese_simplified),"zh-CHS"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_chinese_traditional),"zh-CHT"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_arabic),"ar"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_bosnian),"bs-Latn"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_bulgarian),"bg"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_catalan),"ca"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_croatian),"hr"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_czech),"cs"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_danish),"da"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_dutch),"nl"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_estonian),"et"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_finnish),"fi"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_french),"fr"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_german),"de"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_greek),"el"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_haitian_creole),"ht"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_hebrew),"he"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_hindi),"hi"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_hmong_daw),"mww"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_hungarian),"hu"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_indonesian),"id"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_italian),"it"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_japanese),"ja"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_kiswahili),"sw"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_klingon),"tlh"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_klingon_piqad),"tlh-Qaak"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_korean),"ko"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_latvian),"lv"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_lithuanian),"lt"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_malay),"ms"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_maltese),"mt"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_norwegian),"no"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_persian),"fa"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_polish),"pl"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_portuguese),"pt"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_romanian),"ro"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_russian),"ru"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_serbian_cyrillic),"sr-Cyrl"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_serbian_latin),"sr-Latn"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_slovak),"sk"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_slovenian),"sl"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_spanish),"es"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_swedish),"sv"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_thai),"th"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_turkish),"tr"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_ukrainian),"uk"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_urdu),"ur"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_vietnamese),"vi"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_welsh),"cy"));
		alllanguages.add(new LanguageBean(MainActivity.runner.getString(R.string.language_yucatec_maya),"yua"));
		

		
		return alllanguages;
		
	}
	
	public static String GetCurrentLanguage() {
		
		// Exact match only: "zh" becomes "cn", while every other value, including "zh_CN", is
		// returned unchanged.
		return MainActivity.runner.currentLocal.equals("zh")?"cn":MainActivity.runner.currentLocal;
	}
	
	public static String CurrentSystemLanguage() {
		String currentLocal=MainActivity.runner.currentLocal;
		// Tests substrings in a fixed order and the first hit wins: a value containing both "zh"
		// and "tw" gives "zh", "it" gives "it", and a value with none of the six, such as "fr",
		// falls back to "en".
		return (currentLocal.indexOf("zh")>-1)?"zh":
				   (currentLocal.indexOf("en")>-1)?"en":
					   (currentLocal.indexOf("tw")>-1)?"tw":
						   (currentLocal.indexOf("es")>-1)?"es":
							   (currentLocal.indexOf("ru")>-1)?"ru":
								   (currentLocal.indexOf("it")>-1)?"it":"en";
	}

}
