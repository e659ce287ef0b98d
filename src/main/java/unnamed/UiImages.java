/*
 * Holds six shared image resources that are loaded together by name through Resource.load and
 * released together with reset.
 */
package unnamed;

public class UiImages {

	public static Resource uiImages;
	public static Resource goodsImages;
	public static Resource monsterHeadImages;
	public static Resource flowerImages;
	public static Resource newPicImages;
	public static Resource specialTipImages;

	public static void loadImages() {
		uiImages = Resource.load("ui01", -1);
		goodsImages = Resource.load("goods", -1);
		monsterHeadImages = Resource.load("monsterhead", -1);
		flowerImages = Resource.load("chahua01", -1);
		newPicImages = Resource.load("newpic", -1);
		specialTipImages = Resource.load("specialtip", -1);
	}

	/**
	 * Every field must be set first, so loadImages has to have run before this is called.
	 */
	public static void unloadImages() {
		uiImages.reset();
		goodsImages.reset();
		monsterHeadImages.reset();
		flowerImages.reset();
		newPicImages.reset();
		specialTipImages.reset();
	}
}
