/*
 * Loads images by resource name and caches them in a shared table. The table key is the name cut
 * before ".png" and then mapped through a small alias table, so two names can share one cached
 * image. reset must run before getImage, because the table only exists after reset. clearCache
 * empties the table and waits for collection but keeps the table itself.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * ImageManager — 이미지 로드 및 캐시 관리.
 *
 * PNG 이미지를 리소스에서 로드하고 해시 테이블에 캐시.
 */
public class ImageManager {

	private static Hashtable cache;
	public static ImageManager instance;

	private static final String[][] aliases = new String[][] {
		{"loading_BG", "bg_common"},
	};

	public static void clearCache() {
		if (cache != null) {
			cache.clear();
			GameUtil.waitForGc();
		}
	}

	public static void reset() {
		clearCache();
		instance = null;
		instance = new ImageManager();
		cache = null;
		cache = new Hashtable();
	}

	public static Image[] getImages(String[] names) {
		Image[] imgs = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			imgs[i] = getImage(names[i]);
		}
		return imgs;
	}

	private static String resolveAlias(String name) {
		for (int i = 0; i < aliases.length; i++) {
			if (name.equals(aliases[i][0])) return aliases[i][1];
		}
		return name;
	}

	public static Image getImage(String path) {
		Log.logEvent("ImageManager.getImage:" + path);
		// Aliasing happens after the suffix is cut, so "loading_BG.png" and "loading_BG" both
		// become the key "bg_common".
		String key = resolveAlias(GameUtil.substringBefore(path, ".png"));
		if (cache.containsKey(key)) {
			Log.logEvent("contains:" + key);
			return (Image) cache.get(key);
		}
		try {
			// Only the part after the last backslash is loaded. With no backslash, lastIndexOf
			// gives -1 and the whole key is used.
			String filename = key.substring(key.lastIndexOf('\\') + 1);
			Log.logEvent("adding to table:" + filename);
			Image img = SaveStore.loadImage(filename);
			// A null image is not cached, so the next request for the same key tries to load it
			// again.
			if (img == null) return null;
			Log.logEvent("ImageManager.create Image:" + Log.formatSize(img.getWidth(), img.getHeight()));
			cache.put(key, img);
			return img;
		} catch (Exception e) {
			System.out.println("e at getImage:" + key);
		}
		return null;
	}
}
