/*
 * Holds per-customer LMS settings parsed from a JSON object: the LMS endpoint, option and
 * prevention flags, the progress interval and the dup_ values. The constructor reads the first
 * seven keys as required, so any missing one throws JSONException. It reads the last six as
 * optional, inside one try block.
 */
package app.player;

import org.json.JSONException;
import org.json.JSONObject;

public class LmsSettings {
	
	private String customerId;
	private String lmsUrl;
	private String megaLms;
	private int lmsOption;
	private int preventRooting;
	private int preventOutput;
	private int preventCapture;
	public String getDupCustomKey() {
		return dupCustomKey;
	}
	public int getDupCycle() {
		return dupCycle;
	}
	public String getDupDomain() {
		return dupDomain;
	}
	public int getDupScope() {
		return dupScope;
	}
	public int getDupUser() {
		return dupUser;
	}

	private String dupCustomKey;
	private String dupDomain;
	private int dupScope;
	private int dupCycle;
	private int dupUser;
	/**
	 * Stays 0, which getLmsInterval then returns, when lms_progress is absent.
	 */
	private int lmsProgress=0;

	
	public String getCustomerId() {
		return customerId;
	}
	public String getLmsUrl() {
		return lmsUrl;
	}
	public String getMegaLms() {
		return megaLms;
	}
	public int getLmsOption() {
		return lmsOption;
	}
	
	public void setPreventCapture(int preventCapture) {
		this.preventCapture = preventCapture;
	}
	
	public void setDupCustomKey(String dupCustomKey) {
		this.dupCustomKey = dupCustomKey;
	}
	public void setDupCycle(int dupCycle) {
		this.dupCycle = dupCycle;
	}
	public void setDupDomain(String dupDomain) {
		this.dupDomain = dupDomain;
	}
	public void setDupScope(int dupScope) {
		this.dupScope = dupScope;
	}
	public void setDupUser(int dupUser) {
		this.dupUser = dupUser;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setLmsUrl(String lmsUrl) {
		this.lmsUrl = lmsUrl;
	}

	public void setLmsProgress(int lmsProgress) {
		this.lmsProgress = lmsProgress;
	}

	/** lms_progress: the progress-report interval the CP set, 0 for none. */
	public int getLmsInterval() {
		return lmsProgress;
	}

	public void setMegaLms(String megaLms) {
		this.megaLms = megaLms;
	}
	public void setLmsOption(int lmsOption) {
		this.lmsOption = lmsOption;
	}
	public void setPreventOutput(int preventOutput) {
		this.preventOutput = preventOutput;
	}
	public void setPreventRooting(int preventRooting) {
		this.preventRooting = preventRooting;
	}

	public LmsSettings(JSONObject lms) throws JSONException {
		setCustomerId(lms.getString("customerid"));
		setLmsUrl(lms.getString("lms_url"));
		setMegaLms(lms.getString("mega_lms"));
		setLmsOption(lms.getInt("lms_option"));
		setPreventRooting(lms.getInt("prevent_rooting"));
		setPreventOutput(lms.getInt("prevent_output"));
		setPreventCapture(lms.getInt("prevent_capture"));

		// The optional keys are read in order, and the first missing or mistyped one silently ends
		// the block, so the later ones keep their defaults. For example, if dup_domain is absent,
		// lms_progress and dup_custom_key are set while dup_domain, dup_scope, dup_cycle and
		// dup_user stay null or 0.
		try {
			setLmsProgress(lms.getInt("lms_progress"));
			setDupCustomKey(lms.getString("dup_custom_key"));
			setDupDomain(lms.getString("dup_domain"));
			setDupScope(lms.getInt("dup_scope"));
			setDupCycle(lms.getInt("dup_cycle"));
			setDupUser(lms.getInt("dup_user"));			
		}catch (Exception e){
			
		}
	}
}
