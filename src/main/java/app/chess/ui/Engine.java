package app.chess.ui;

/**
 * Contract for a game engine: data loading, going home, the banner height, the store page, the Android
 * id, the version name and the ad.
 */
public interface Engine {
	byte[] loadData(String name, int mode);
	public void goHome();
	int getBannerHeight();
	void openStorePage();
	String getAndroidId();
	String getVersionName();
	void showAd();
}
