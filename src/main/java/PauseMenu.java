/*
 * Draws the pause menu once per call and reports the chosen entry, and stores game state and one
 * option flag in RMS record stores. The caller polls render each frame. Choosing save only sets a
 * flag, so the write happens at the start of the next call, after which a saving message runs for
 * seven half-second ticks. saveGame and loadGame move the same fields in the same order as one
 * record with ID 1. The options go to a separate store named by appending "OPTIONS" to storeName.
 * The store methods return 0 on success and 2 on a caught record-store failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {
	public GameEngine engine;
	/**
	 * Highlighted entry, kept in 0..2 with wrap-around.
	 */
	public int selection;
	/**
	 * Set when save is chosen and consumed at the top of the next render call.
	 */
	public boolean saveRequested;
	/**
	 * Remaining half-second ticks of the saving message; while it is above zero the menu is
	 * neither drawn nor takes input.
	 */
	public int savingTicks;
	public long savingStarted;
	public String storeName;

	public PauseMenu(GameEngine engine) {
		selection = 0;
		saveRequested = false;
		this.engine = engine;
		storeName = "CR";
		savingTicks = 0;
		savingStarted = 0L;
	}

	/**
	 * Puts the cursor on the first entry and drops a pending save. savingTicks is left as is, so a
	 * running saving message carries on.
	 */
	public final void reset() {
		selection = 0;
		saveRequested = false;
	}

	// Returns the chosen entry (0 save, 1 continue, 2 exit) or -1 while nothing is chosen
	public final int render(Graphics graphics) {
		// The save chosen on the previous call runs here, before drawing, and starts the 7-tick
		// message.
		if (saveRequested) {
			saveGame();
			saveRequested = false;
			savingTicks = 7;
			savingStarted = System.currentTimeMillis();
		}

		int j;
		// Tiles sprite 19 every 32 px across the screen; with width 176 it draws at x = 0, 32,
		// ..., 160, six times.
		for (j = 0; j < engine.width; j += 32) {
			engine.sprites[19].draw(j, 0, graphics);
		}

		// Steps 0, 32, ..., 224; the next step gives 256, which wraps to 0, so one cycle is eight
		// calls.
		engine.flashLevel += 32;

		if (engine.flashLevel > 255) {
			engine.flashLevel = 0;
		}

		if (savingTicks == 0) {
			drawText(graphics, "\u6e38\u620f\u6682\u505c", 0, 20, 255, 255, 0, true, 1);
			// Items are rebuilt every call, and menuIndex is synced to selection so the engine
			// sees the current highlight.
			engine.clearMenu();
			engine.menuIndex = selection;
			engine.setMenuItem(0, "\u4fdd\u5b58\u8fdb\u5ea6", 40, 70);
			engine.setMenuItem(1, "\u7ee7\u7eed\u6e38\u620f", 40, 85);
			engine.setMenuItem(2, "\u9000\u51fa\u6e38\u620f", 40, 100);
			// The cursor sprite's y is 67, 82 or 97, three pixels above the item rows at 70, 85
			// and 100.
			engine.sprites[20].draw(5, 67 + engine.menuIndex * 15, graphics);

			// Only one input is handled per call, tested as up, then down, then fire. Up from 0
			// wraps to 2 and down from 2 wraps to 0.
			if (engine.isKeyPressed(Canvas.UP) || engine.isKeyPressed(Canvas.KEY_NUM2)) {
				selection--;
				if (selection < 0) {
					selection = 2;
				}
			} else {
				if (engine.isKeyPressed(Canvas.DOWN) || engine.isKeyPressed(Canvas.KEY_NUM8)) {
					selection++;
					if (selection > 2) {
						selection = 0;
					}
				} else {
					// 121 is the code GameScreen sends for key -21.
					if (engine.isKeyPressed(Canvas.FIRE) || engine.isKeyPressed(Canvas.KEY_NUM5) || engine.isKeyPressed(121)) {
						switch (selection) {
							case 0:
								// Returns 0 at once, while the actual write waits for the next
								// render call.
								saveRequested = true;
								return 0;
							case 1:
								return 1;
							case 2:
								return 2;
						}
					}
				}
			}
		} else {
			// Both lines are placed around half the screen height; with height 208 they sit at y
			// 100 and 119.
			drawText(graphics, "\u50a8\u5b58\u4e2d", 0, engine.screen.getHeight() / 2 - 4, 255, 255, 0, true, 1);
			drawText(graphics, "\u8bf7\u7a0d\u5019..", 0, engine.screen.getHeight() / 2 + 15, 255, 255, 0, true, 1);

			// Ticks follow the clock rather than the call rate, so seven ticks last at least 3.5 s
			// whatever the frame rate.
			if (System.currentTimeMillis() - savingStarted > 500L) {
				savingTicks--;
				savingStarted = System.currentTimeMillis();
			}
		}

		// -1 also covers every call made while the saving message is shown.
		return -1;
	}

	/**
	 * Creates the store if it is absent, and reads only when the next record ID is 2, meaning one
	 * record was added under ID 1. An empty store reads nothing, leaves the engine unchanged and
	 * still returns 0.
	 */
	public final int loadGame() {
		byte[] byteRecord = null;

		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			return 2;
		}

		try {
			if (recordStore.getNextRecordID() == 2) {
				byteRecord = recordStore.getRecord(1);
				ByteArrayInputStream byteArray = new ByteArrayInputStream(byteRecord);
				DataInputStream dataInput = new DataInputStream(byteArray);

				// A record shorter than expected ends reading at the IOException. Fields already
				// read keep the new values, the rest keep their old ones, and 0 is still returned.
				try {
					// Order and types must match saveGame exactly: 26 ints and 5 booleans here,
					// then 32 items of 5 ints, 15 units of 10 ints and a boolean, and 64 by 64 map
					// ints.
					engine.stage = dataInput.readInt();
					engine.round = dataInput.readInt();
					engine.started = dataInput.readBoolean();
					engine.posX = dataInput.readInt();
					engine.posY = dataInput.readInt();
					engine.offsetX = dataInput.readInt();
					engine.offsetY = dataInput.readInt();
					engine.money = dataInput.readInt();
					engine.score = dataInput.readInt();
					engine.count = dataInput.readInt();
					engine.limit = dataInput.readInt();
					engine.timer = dataInput.readInt();
					engine.step = dataInput.readInt();
					engine.mode = dataInput.readInt();
					engine.phase = dataInput.readInt();
					engine.enabled = dataInput.readBoolean();
					engine.finished = dataInput.readBoolean();
					engine.targetX = dataInput.readInt();
					engine.targetY = dataInput.readInt();
					engine.amount = dataInput.readInt();
					engine.bonus = dataInput.readInt();
					engine.delay = dataInput.readInt();
					engine.index = dataInput.readInt();
					engine.cursor = dataInput.readInt();
					engine.selected = dataInput.readInt();
					engine.visible = dataInput.readBoolean();
					engine.frame = dataInput.readInt();
					engine.originX = dataInput.readInt();
					engine.originY = dataInput.readInt();
					engine.locked = dataInput.readBoolean();
					engine.lockTimer = dataInput.readInt();

					int j;
					// items needs at least 32 non-null entries, units 15, and map 64 rows of 64,
					// since each slot is written into in place.
					for (j = 0; j < 32; j++) {
						engine.items[j].kind = dataInput.readInt();
						engine.items[j].x = dataInput.readInt();
						engine.items[j].y = dataInput.readInt();
						engine.items[j].state = dataInput.readInt();
						engine.items[j].value = dataInput.readInt();
					}

					for (j = 0; j < 15; j++) {
						engine.units[j].kind = dataInput.readInt();
						engine.units[j].x = dataInput.readInt();
						engine.units[j].y = dataInput.readInt();
						engine.units[j].state = dataInput.readInt();
						engine.units[j].value = dataInput.readInt();
						engine.units[j].health = dataInput.readInt();
						engine.units[j].attack = dataInput.readInt();
						engine.units[j].defense = dataInput.readInt();
						engine.units[j].speed = dataInput.readInt();
						engine.units[j].active = dataInput.readBoolean();
						engine.units[j].counter = dataInput.readInt();
					}

					for (j = 0; j < 64; j++) {
						for (int j1 = 0; j1 < 64; j1++) {
							engine.map[j][j1] = dataInput.readInt();
						}
					}
				} catch (IOException ex) {
				}
			}
		} catch (RecordStoreException e) {
			return 2;
		}

		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			return 2;
		}

		return 0;
	}

	/**
	 * Serialises the whole state into memory first, so the store sees a single write; the record
	 * is 109 + 640 + 615 + 16384 = 17748 bytes.
	 */
	public final int saveGame() {
		ByteArrayOutputStream byteStream = null;
		RecordStore recordStore;

		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			return 2;
		}

		byteStream = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(byteStream);

		try {
			dataOutput.writeInt(engine.stage);
			dataOutput.writeInt(engine.round);
			dataOutput.writeBoolean(engine.started);
			dataOutput.writeInt(engine.posX);
			dataOutput.writeInt(engine.posY);
			dataOutput.writeInt(engine.offsetX);
			dataOutput.writeInt(engine.offsetY);
			dataOutput.writeInt(engine.money);
			dataOutput.writeInt(engine.score);
			dataOutput.writeInt(engine.count);
			dataOutput.writeInt(engine.limit);
			dataOutput.writeInt(engine.timer);
			dataOutput.writeInt(engine.step);
			dataOutput.writeInt(engine.mode);
			dataOutput.writeInt(engine.phase);
			dataOutput.writeBoolean(engine.enabled);
			dataOutput.writeBoolean(engine.finished);
			dataOutput.writeInt(engine.targetX);
			dataOutput.writeInt(engine.targetY);
			dataOutput.writeInt(engine.amount);
			dataOutput.writeInt(engine.bonus);
			dataOutput.writeInt(engine.delay);
			dataOutput.writeInt(engine.index);
			dataOutput.writeInt(engine.cursor);
			dataOutput.writeInt(engine.selected);
			dataOutput.writeBoolean(engine.visible);
			dataOutput.writeInt(engine.frame);
			dataOutput.writeInt(engine.originX);
			dataOutput.writeInt(engine.originY);
			dataOutput.writeBoolean(engine.locked);
			dataOutput.writeInt(engine.lockTimer);

			int i;
			for (i = 0; i < 32; i++) {
				dataOutput.writeInt(engine.items[i].kind);
				dataOutput.writeInt(engine.items[i].x);
				dataOutput.writeInt(engine.items[i].y);
				dataOutput.writeInt(engine.items[i].state);
				dataOutput.writeInt(engine.items[i].value);
			}

			for (i = 0; i < 15; i++) {
				dataOutput.writeInt(engine.units[i].kind);
				dataOutput.writeInt(engine.units[i].x);
				dataOutput.writeInt(engine.units[i].y);
				dataOutput.writeInt(engine.units[i].state);
				dataOutput.writeInt(engine.units[i].value);
				dataOutput.writeInt(engine.units[i].health);
				dataOutput.writeInt(engine.units[i].attack);
				dataOutput.writeInt(engine.units[i].defense);
				dataOutput.writeInt(engine.units[i].speed);
				dataOutput.writeBoolean(engine.units[i].active);
				dataOutput.writeInt(engine.units[i].counter);
			}

			for (i = 0; i < 64; i++) {
				for (int i1 = 0; i1 < 64; i1++) {
					dataOutput.writeInt(engine.map[i][i1]);
				}
			}
		} catch (IOException ex) {
			return 2;
		}

		byte[] byteRecord = byteStream.toByteArray();

		try {
			// A next ID of 2 means record 1 exists and is overwritten; otherwise the record is
			// added, which in a new store gets ID 1.
			if (recordStore.getNextRecordID() == 2) {
				recordStore.setRecord(1, byteRecord, 0, byteRecord.length);
			} else {
				recordStore.addRecord(byteRecord, 0, byteRecord.length);
			}
		} catch (RecordStoreException e) {
			// The store is closed on a failed write before 2 is returned, ignoring any close
			// error.
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
			return 2;
		}

		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			return 2;
		}

		return 0;
	}

    /**
     * Same open, write and close pattern as saveGame, with a one-byte record holding optionEnabled
     * in storeName plus "OPTIONS".
     */
    public final int saveOptions()
  {
           String storeName = this.storeName + "OPTIONS";
           ByteArrayOutputStream byteStream = null;
           RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException ex) {
           return 2;
        }
        byteStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteStream);
        try{
            dataOutput.writeBoolean(engine.optionEnabled);
        }catch (Exception e ) {
            return 2;
           }

        byte[] byteOptions = byteStream.toByteArray();

         try
          {
                if (recordStore.getNextRecordID() == 2)
                {
                         recordStore.setRecord(1, byteOptions, 0, byteOptions.length);
                }
                else
               {
                        recordStore.addRecord(byteOptions, 0, byteOptions.length);
               }
              }
                catch (RecordStoreException ex)
               {
                 try
                 {
                     recordStore.closeRecordStore();
                 }
                 catch (RecordStoreException e)
                 {
                 }
                 return 2;
              }

              try
                {
                  recordStore.closeRecordStore();
              }
              catch (RecordStoreException ex)
               {
                  return 2;
              }
        return 0;

       }


    /**
     * With no saved record, optionEnabled keeps its current value and 0 is returned; an
     * IOException while reading is swallowed the same way.
     */
    public final int loadOptions()
   {

         String storeName = this.storeName + "OPTIONS";
         RecordStore recordStore;
            try
           {
                    recordStore = RecordStore.openRecordStore(storeName, true);
              }
             catch (RecordStoreException ex)
             {
                   return 2;
             }
             try
         {
                 if (recordStore.getNextRecordID() == 2)
                {
                    byte[] byteOptions = recordStore.getRecord(1);
                    ByteArrayInputStream byteArray = new ByteArrayInputStream(byteOptions);
                    DataInputStream dataInput = new DataInputStream(byteArray);
                    try
                     {
                          engine.optionEnabled = dataInput.readBoolean();
                     }
                       catch (IOException ex)
                    {
                    }
                 }
          }
            catch (RecordStoreException ex)
          {
             return 2;
          }
            try
           {
                 recordStore.closeRecordStore();
             }
                 catch (RecordStoreException ex)
            {
               return 2;
            }
              return 0;
   }


	// Draws text with a one-pixel black outline
	private void drawText(Graphics graphics, String text, int xPos, int yPos, int red, int green, int blue, boolean centered, int style) {
		Font font;
		// Style 1 gives the bold font; every other value gives plain.
		if (style == 1) {
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		} else {
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}

		graphics.setFont(font);
		int stringWidth = font.stringWidth(text);
		int halfWidth = stringWidth / 2;

		// Four black copies offset one pixel diagonally form the outline, and the colour is
		// switched afterwards so the main text is drawn on top.
		graphics.setColor(0, 0, 0);
		if (centered) {
			// Centring ignores xPos: x = screenWidth/2 - stringWidth/2, so a 48-pixel string on a
			// 176-pixel screen starts at 64.
			int centerX = engine.screen.getWidth() / 2;
			graphics.drawString(text, centerX - halfWidth - 1, yPos - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, centerX - halfWidth - 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, centerX - halfWidth + 1, yPos - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, centerX - halfWidth + 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(red, green, blue);
			graphics.drawString(text, centerX - halfWidth, yPos, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(text, xPos - 1, yPos - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos - 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(red, green, blue);
			graphics.drawString(text, xPos, yPos, Graphics.TOP | Graphics.LEFT);
		}
	}
}
