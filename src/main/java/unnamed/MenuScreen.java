/*
 * Runs three screens selected by the owner's current frame number: 206 shows a logo and text with
 * two key labels, 205 asks for confirmation, and 204 opens a web page and then calls
 * notifyDestroyed on STA.instance. updateState does the one-off work for a frame, such as stopping
 * sound, loading the logo or issuing the request. renderState draws on every call and reads
 * GameScreen.lastKey to move the owner between frames.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class MenuScreen {

	private Animatable owner;
	private int[] state = new int[1];
	public static String[] texts = new String[1];
	private Image logo;
	private final String forumUrl = "http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID";
	/**
	 * Set when the confirm key is accepted on the home screen.
	 */
	private boolean clicked;
	/**
	 * Set once the request has been made and the application told to close.
	 */
	private boolean finished;
	public String errorMessage = "方法为空，可能本渠道不需要该方法，请检查！";
	
	public MenuScreen(Animatable ownerObj) {
		this.owner = ownerObj;
	}

	public void updateState() {
		switch (owner.getFrame()) {
		case 204:
			GameScreen.setPaused(false);
			SoundPlayer2.stop();
			openUrl("http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
			break;

		case 205:
			SoundPlayer2.stop();
			break;

		case 206:
			SoundPlayer2.stop();

			// Loaded only once; a missing image is ignored and drawHome then skips the logo.
			if (this.logo == null)
				try {
					this.logo = Image.createImage("/logo2/last.png");
				} catch (Exception e) {

				}
				break;
		}
	}

	public void renderState() {
		switch (owner.getFrame()) {
		case 204:

			if (!canExit() && !finished) {
				GameScreen.gfx.setColor(0);
				GameScreen.gfx.fillRect(0, 0, 240, 320);
				GameScreen.gfx.setColor(0xffffff);
				GameScreen.gfx.drawString("按任意键返回", 120, 160,
						Graphics.TOP | Graphics.HCENTER);

				if (GameScreen.lastKey != 268435455) {
					GameScreen.setPaused(true);
					owner.rewind();
				}
			}
			break;

		case 205:
			drawExitPrompt(GameScreen.gfx);
			break;

		case 206:
			drawHome(GameScreen.gfx);
			break;
		}
	}

	private boolean canExit() {
		return true;
	}

	private boolean isSamsungDevice() {
		return "Nokia".equals("Samsung") ? true : false;
	}

	/**
	 * canExit returns true, so the first branch runs: the request is attempted, any failure is
	 * ignored, and the application is closed either way.
	 */
	public void openUrl(String url) {
		finished = false;

		if (canExit()) {
			try {
				requestUrl(url);
			} catch (Exception e) {

			}
			finished = true;
			STA.instance.notifyDestroyed();
		} else if (isSamsungDevice()) {
			try {
				requestUrl(url);
			} catch (Exception e) {

			}
			if (clicked) {
				finished = true;
				STA.instance.notifyDestroyed();
			}
		} else if ("Nokia".equals("sonyericsson")) {
			try {
				requestUrl(url);
			} catch (Exception e) {
				if (clicked) {
					finished = true;
					STA.instance.notifyDestroyed();
				}
				return;
			}

			finished = true;
			STA.instance.notifyDestroyed();
		} else {
			try {
				requestUrl(url);
			} catch (Exception e) {

			}
			finished = true;
			STA.instance.notifyDestroyed();
		}
	}

	/**
	 * A ConnectionNotFoundException is printed here and not passed on.
	 */
	private void requestUrl(String url) {
		try {
			STA.instance.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void drawExitPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString("确认退出？", 120, 151, Graphics.TOP | Graphics.HCENTER);
		MainCanvas.drawBottomLeftText("是", 0xffffff);
		MainCanvas.drawBottomRightText("否", 0xffffff);

		// Key -7 calls rewind on the owner; -6, -5 and 53 move on to frame 206.
		switch (GameScreen.lastKey) {
		case -7:
			owner.rewind();
			break;

		case -6:
		case -5:
		case 53:
			owner.step(206);
			break;

		
		}
	}

	private void drawHome(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		if (logo != null) {
			g.drawImage(logo, 120, 0, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(0xffffff);
		
		String str3 = "更多精彩游戏";
        String str4 = "尽在游戏频道";
        
		g.drawString("wap.games.example", 120, 161, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString(str4, 120, 133, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString(str3, 120, 115, Graphics.TOP
				| Graphics.HCENTER);

		// The left label and the confirm key both depend on supportsUnicode, so without it the
		// screen can only be left through key -7.
		if (DeviceCheck.supportsUnicode) {
			MainCanvas.drawBottomLeftText("确认", 0xffffff);
		}
		MainCanvas.drawBottomRightText("退出", 0xffffff);

		switch (GameScreen.lastKey) {
		case -7:
			GameScreen.stop();
			break;
		// Stepping to 204 makes updateState open the page and close the application.
		case -6:
			if (DeviceCheck.supportsUnicode) {
				clicked = true;
				owner.step(204);
			}
			break;
		
		}
	}

	public void logVisitForum(int gameId) {
		System.out.println("visitForum" + errorMessage);
	}

	public void logVisitScores(int gameId) {
		System.out.println("visitScores" + errorMessage);
	}
	
	

}
