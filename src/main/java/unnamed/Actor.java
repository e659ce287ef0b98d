/*
 * Draws one positioned map object whose integer kind decides how it looks, converting its map
 * position to screen coordinates through Coords on every paint call. The constructor and setKind
 * bind a sprite from BattleScreen.spriteSets for some kinds, and the first construction loads the
 * shared "change" resource into cache. reset makes the following paint calls play the shared
 * BattleScreen.hurtAnim animation from its first frame until it finishes. Only after that does
 * paint go back to the kind-specific drawing, several branches of which depend on
 * game.currentLevel and MainCanvas.collected flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
	public int posX, posY;
	/**
	 * Shared by every Actor and loaded only by the first constructor call; kinds 5 and 6 draw its
	 * images 4 to 6.
	 */
	public static Resource cache;
	private int kind = 0;
	/**
	 * Static reference read in paint for currentLevel and map; it must be set before an actor of
	 * kind 1, 2, 5 or 6 paints.
	 */
	public static GameMain game;
	public boolean animating = false;
	public boolean mirrored = false;
	/**
	 * Set by reset; it lets kind 2 draw on any level, not only while that level's item is
	 * uncollected.
	 */
	public boolean settled = false;
	Animation sprite;
	/**
	 * Animation played while animating is true; reset points it at the shared hurt animation, so
	 * its frame position is shared with every other holder of that object.
	 */
	Animation activeSprite;
	/**
	 * Cycles through 0, 1, 2 on each non-animating paint and offsets the cache image for kinds 5
	 * and 6.
	 */
	private int frameTick;

	public Actor(int newKind) {
		this.kind = newKind;
		loadSpriteForKind();
		if (cache == null)
			cache = Resource.load("change", -1);
	}

	public void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Calls reset first, so every kind change plays the hurt animation and marks the actor settled
	 * before the new sprite is bound.
	 */
	public void setKind(int newKind) {
		reset();
		this.kind = newKind;
		loadSpriteForKind();
	}

	public void reset() {
		this.settled = true;
		this.animating = true;
		activeSprite = BattleScreen.hurtAnim;
		activeSprite.frameIndex = 0;
	}

	/**
	 * Only kinds 1, 4 and 9 bind a sprite; other kinds keep whatever sprite and mirrored value
	 * they already had, and mirrored is set here only for kind 1.
	 */
	private void loadSpriteForKind() {
		switch (this.kind) {
		case 1:
			this.sprite = (Animation) BattleScreen.spriteSets.elementAt(29);
			this.mirrored = true;
			break;
		case 4:
			this.sprite = (Animation) BattleScreen.spriteSets.elementAt(35);
			break;
		case 9:
			this.sprite = (Animation) BattleScreen.spriteSets.elementAt(37);
			break;
		}
	}

	public void paint() {
		// While the reset animation runs it replaces the normal drawing; the frame advances after
		// drawing and the flag clears once it finishes, so the kind's own look resumes on the next
		// call.
		if (animating) {
			activeSprite.draw(Coords.toScreenX(posX),
					Coords.toScreenY(posY), Graphics.TOP | Graphics.LEFT,
					mirrored ? 2 : 0, -1);
			activeSprite.nextFrame();
			if (activeSprite.isFinished()) {
				animating = false;
			}
			return;
		}

		// Example: the values run 0, 1, 2, 0, so cache images 4, 5, 6 repeat.
		frameTick++;
		if (frameTick > 2)
			frameTick = 0;

		switch (this.kind) {
		case 1:
			// Hidden on these levels once the matching item is collected,
			// otherwise falls through to the shared sprite drawing
			if ((game.currentLevel == 33 && MainCanvas.collected[8])
					|| (game.currentLevel == 10 && MainCanvas.collected[64]))
				break;
		case 9:
		case 4:
			// Kinds 9, 4 and an unhidden kind 1 draw misc picture 34 at alpha 70 centred on the
			// position, then their bound sprite on top, mirrored for kind 1.
			GameScreen.gfx.drawImage(GameMain.getMiscPics()
					.getFrameWithAlpha(34, (byte) -1, 70), Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.HCENTER
					| Graphics.VCENTER);
			sprite.draw(Coords.toScreenX(posX) , Coords.toScreenY(posY), Graphics.TOP | Graphics.LEFT, mirrored ? 2 : 0,
					-1);
			sprite.nextFrame();
			break;
		case 2:
			// Example: on level 18 an unsettled actor draws only while collected[66] is false;
			// after reset it draws on every level.
			if (settled
					|| (!MainCanvas.collected[65] && game.currentLevel == 16)
					|| (!MainCanvas.collected[66] && game.currentLevel == 18)
					|| (!MainCanvas.collected[67] && game.currentLevel == 25)) {
				GameScreen.gfx.drawImage(GameMain.getMiscPics()
						.getFrameWithAlpha(34, (byte) -1, 70), Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.HCENTER
						| Graphics.VCENTER);
				Resource npcBank = GameMain.getNpcBank();

				// getImage selects the current image that draw then paints, so the two calls
				// must stay in this order.
				npcBank.getImage(0);

				npcBank.draw(Coords.toScreenX(posX), Coords.toScreenY(posY) + 5, Graphics.BOTTOM | Graphics.HCENTER,
						(mirrored ? 2 : 0));
			}
			break;
		case 5:
			// Drawn on level 1 only until collected[62] is set, and on level 6 only until
			// collected[63] is set.
			if ((!MainCanvas.collected[62] && game.currentLevel == 1)
					|| (!MainCanvas.collected[63] && game.currentLevel == 6)) {
				Resource layer = game.map.loadResource(2, 0);
				layer.getImage(80);
				layer.draw(Coords.toScreenX(posX), Coords.toScreenY(posY) + 10,
						Graphics.BOTTOM | Graphics.HCENTER, (mirrored ? 2 : 0));

				cache.getImage(4 + frameTick);
				cache.drawFrame(Coords.toScreenX(posX), Coords.toScreenY(posY),
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 6:
			Resource layer = game.map.loadResource(2, 1);
			layer.getImage(73);
			layer.draw(Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.BOTTOM
					| Graphics.HCENTER, (mirrored ? 2 : 0));
			// The map image always draws, but the animated cache overlay only until collected[63]
			// is set.
			if (!MainCanvas.collected[63]) {
				cache.getImage(4 + frameTick);
				cache.drawFrame(Coords.toScreenX(posX), Coords.toScreenY(posY),
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 8:
			GameScreen.gfx.drawImage(GameMain.getMiscPics()
					.getFrameWithAlpha(34, (byte) -1, 70), Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.HCENTER
					| Graphics.VCENTER);
			// Uses the same base image as kind 7, but draws npc bank image 5 shifted 8 pixels
			// right.
			Resource npcBank = GameMain.getNpcBank();
			npcBank.getImage(5);
			npcBank.draw(Coords.toScreenX(posX) + 8, Coords.toScreenY(posY), Graphics.BOTTOM | Graphics.HCENTER,
					(mirrored ? 2 : 0));
			break;
		case 7:
			GameScreen.gfx.drawImage(GameMain.getMiscPics()
					.getFrameWithAlpha(34, (byte) -1, 70), Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.HCENTER
					| Graphics.VCENTER);
			Resource npcBank2 = GameMain.getNpcBank();
			npcBank2.getImage(4);
			npcBank2.draw(Coords.toScreenX(posX), Coords.toScreenY(posY), Graphics.BOTTOM | Graphics.HCENTER,
					(mirrored ? 2 : 0));
			break;
		}
	}
}
