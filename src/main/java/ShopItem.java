/**
 * Holds one shop entry built from seven strings in order (name, level, score, icon, text, enabled,
 * extra); only "1" enables it, and non-numeric level or score throws.
 */
final class ShopItem {
    String name;
    int level;
    int score;
	String icon;
	String text;
	boolean enabled;
	String extra;

	public ShopItem(String[] data) {
			String[] split = data;


			this.name = split[0];
			this.level = Integer.parseInt(split[1]);
			this.score = Integer.parseInt(split[2]);
			this.icon = split[3];
			this.text = split[4];
			this.enabled = split[5].equals("1");
			this.extra = split[6];
	}
}
