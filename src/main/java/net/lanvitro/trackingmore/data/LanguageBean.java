/*
 * Pairs a display name with a language code; both are set by the constructor and read through the
 * getters by the lists in LanguageReader.
 */
package net.lanvitro.trackingmore.data;

public class LanguageBean {
	private String mLanguageName;
	private String mLanguageFileName;
	
	public String getLanguageName() {
		return mLanguageName;
	}

	public void setLanguageName(String mLanguageName) {
		this.mLanguageName = mLanguageName;
	}

	public String getLanguageFileName() {
		return mLanguageFileName;
	}

	public void setLanguageFileName(String mLanguageFileName) {
		this.mLanguageFileName = mLanguageFileName;
	}
	
	public LanguageBean(String languageName,String languageFileName) {
		this.mLanguageName=languageName;
		this.mLanguageFileName=languageFileName;
	}

}
