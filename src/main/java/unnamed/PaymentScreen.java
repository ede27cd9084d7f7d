/*
 * Shows a purchase prompt for one slot of GameState.paidCounts and, after the user confirms, pays
 * by sending text messages until that slot reaches unitCount*unitPrice. The constructor works out
 * what is still owed and builds the wrapped prompt text; if the slot is already paid it only sets
 * paid and leaves running false, so run() exits at once. run() is a blocking loop that reads keys,
 * moves state from 0 (prompt) to 1 (confirmed) to 2 (sending), redraws, and sleeps 150 ms each
 * pass. Each message sent adds unitPrice to the slot and saves the game state, and isPaid reports
 * the outcome once run() returns.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PaymentScreen implements Runnable {

    private GameCanvas canvas;
    private Graphics graphics;
    private GameState player;
    private String[] args;
    private String[] texts;
    private int slot;
    private boolean paid = false;
    private boolean authFailed = false;

    /**
     * 0 shows the prompt with two buttons, 1 shows the confirmation text for one pass, and 2 sends
     * messages.
     */
    private int state;
    private boolean running;

    private int lineHeight;
    private int charWidth;
    private int charsPerLine;
    private int maxLines;
    private int textLines;
    private int hintLines;
    private int infoLines;
    private int visibleLines;

    /**
     * Set to 1 when the user cancels and 0 when they confirm.
     */
    private int selection;
    private String message;
    private String subtitle;
    private String detail;
    /**
     * Both fee modes give the same total of 4: two units at price 2, or one unit at price 4.
     */
    private int unitPrice = 2;
    private int unitCount = 2;
    /**
     * Half the amount already paid; in fee mode 0, with price 2, this is the number of units
     * already bought.
     */
    private int halfCount = 0;
    private static String[] smsInfo;
    private static String smsPort = "";
    private static String smsBody = "";
    /**
     * Static, and rebuilt both here and in buildSmsInfo.
     */
    private static SmsHelper gateway;

    public PaymentScreen(GameCanvas canvas, Graphics graphics, GameState player,
                  String[] args, int slot) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.player = player;
        this.args = args;
        this.slot = slot;
        gateway = new SmsHelper(RPGMIDlet.instance);

        if (SmsHelper.getFeeMode() == 0) {
            this.unitPrice = 2;
            this.unitCount = 2;
        } else {
            this.unitPrice = 4;
            this.unitCount = 1;
        }
        System.out.println("QQSms.getFeeMode is " + SmsHelper.getFeeMode());
        this.lineHeight = 20;

        this.charWidth = TitleScreen.charWidth;

        this.charsPerLine = TitleScreen.screenWidth / this.charWidth;

        this.maxLines = TitleScreen.screenHeight / this.lineHeight;

        String[] payTexts = GameText.getPhoneMessages();
        this.texts = payTexts;
        // The fee is fixed at 4 here, and the parse below reads that value back.
        this.args[4] = "4";
        int fee = 0;
        try {
            fee = Integer.parseInt(this.args[4]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.running = false;
            return;
        }
        System.out.println("fee is " + fee);
        // Example: 2 already paid gives halfCount 1, so the price text shows 1 unit left, costing
        // (2 - 1) * 2 = 2.
        this.halfCount = this.player.paidCounts[this.slot] / 2;
        StringBuffer buffer = new StringBuffer();
        if (this.player.paidCounts[this.slot] < fee) {
            // Replaces args[4] with the amount still owed, for example 4 - 2 = 2.
            this.args[4] = String.valueOf(fee - this.player.paidCounts[this.slot]);
            buffer.append(this.texts[3]);
            // Numbers are inserted at fixed character offsets in the template, higher offset
            // first, so the later insert at a lower offset does not move the earlier one.
            buffer.insert(13, this.args[4]);
            buffer.insert(6, fee);
            this.message = buffer.toString();
            this.running = true;
            System.out.println("payResult is false");
            StringBuffer priceBuffer = new StringBuffer(this.texts[4]);
            priceBuffer.insert(18, (this.unitCount - this.halfCount) * this.unitPrice);
            priceBuffer.insert(12, this.unitPrice);
            priceBuffer.insert(6, this.unitCount - this.halfCount);
            this.message = this.message + priceBuffer.toString();
            this.subtitle = this.texts[7];
            StringBuffer detailBuffer = new StringBuffer(this.texts[5]);
            // Here the lower offset is inserted first, so offset 13 counts characters after the
            // halfCount value has been added.
            detailBuffer.insert(5, this.halfCount);
            detailBuffer.insert(13, this.unitCount - this.halfCount);
            this.detail = detailBuffer.toString();
            // Line counts round up; for example a 45-character message at 20 characters per line
            // takes 3 lines.
            this.textLines = (int) Math.ceil((double) this.message.length() / this.charsPerLine);
            this.hintLines = (int) Math.ceil((double) this.subtitle.length() / this.charsPerLine);
            this.infoLines = (int) Math.ceil((double) this.detail.length() / this.charsPerLine);

            // The combined height is capped at the number of lines that fit on screen, and lines
            // past the cap are not drawn.
            this.visibleLines = this.textLines + this.hintLines + this.infoLines < this.maxLines
                    ? this.textLines + this.hintLines + this.infoLines
                    : this.maxLines;
            System.out.println("***************init()**************************");
        } else {
            // Already paid in full: running stays false, so run() draws nothing and returns.
            this.paid = true;
            System.out.println("payResult is true");
        }
    }

    public final void run() {
        GameCanvas canvas = this.canvas;
        // Waits until every key is released, so a key still held from the previous screen does not
        // trigger the prompt.
        do {
        } while (canvas.getKeyStates() != 0);

        while (this.running) {
            PaymentScreen paymentScreen = this;
            int keyStates = this.canvas.getKeyStates();
            switch (paymentScreen.state) {
                case 0:
                    switch (keyStates) {
                        // Cancelling stops the loop with paid still false.
                        case -7:
                            paymentScreen.selection = 1;
                            paymentScreen.running = false;
                            break;
                        // Confirming moves to state 1; this pass already redraws with the
                        // confirmation text because drawing reads the updated state.
                        case -6:
                            paymentScreen.selection = 0;
                            paymentScreen.state = 1;
                            break;
                    }
                    break;
                case 1:
                    // State 1 lasts one pass, so the confirmation screen is flushed before the
                    // blocking send in state 2.
                    paymentScreen.state = 2;
                    break;
                case 2:
                    if (SmsHelper.getFeeMode() == 0) {
                        // The third argument depends on the fee mode, matching the two unit
                        // settings chosen in the constructor.
                        smsInfo = buildSmsInfo(1, "01", "02");
                    } else {
                        smsInfo = buildSmsInfo(1, "01", "01");
                    }
                    smsPort = smsInfo[0];
                    smsBody = smsInfo[1];

                    try {
                        sendSms(smsPort, smsBody);
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("Application not authorized to access the restricted API.");
                        paymentScreen.authFailed = true;
                        paymentScreen.running = false;
                        break;
                    } catch (SecurityException e) {
                        paymentScreen.authFailed = true;
                        paymentScreen.running = false;
                        break;
                    }
                    System.out.println(smsPort);
                    System.out.println(smsBody);
                    // Only a send that returned normally is counted, and the save follows at once,
                    // so partial progress is kept and the constructor's remaining amount reflects
                    // it next time.
                    paymentScreen.player.paidCounts[paymentScreen.slot] =
                            paymentScreen.player.paidCounts[paymentScreen.slot] + paymentScreen.unitPrice;
                    paymentScreen.player.purchaseCount += 1;
                    (new SaveStores()).save(Game.instance.gameState);
                    // Example: in fee mode 0 the first message brings the slot to 2, which is not
                    // 2*2, so the loop continues; the second brings it to 4 and sets paid.
                    if (!paymentScreen.authFailed
                            && paymentScreen.player.paidCounts[paymentScreen.slot] == paymentScreen.unitCount
                                * paymentScreen.unitPrice) {
                        paymentScreen.paid = true;
                        paymentScreen.running = false;
                    } else {
                        // State stays 2, so the next pass, 150 ms later, sends another message.
                        paymentScreen.running = true;
                    }
                    break;
            }

            PaymentScreen paymentScreen2 = this;
            switch (this.state) {
                case 0:
                case 1:
                    String message = paymentScreen2.message;
                    String subtitle = paymentScreen2.subtitle;
                    String detail = paymentScreen2.detail;
                    int state = paymentScreen2.state;
                    paymentScreen2.graphics.setColor(255, 255, 255);
                    paymentScreen2.graphics.fillRect(0, 0,
                            TitleScreen.screenWidth, TitleScreen.screenHeight);
                    paymentScreen2.graphics.setColor(0, 0, 0);

                    int line;
                    // Text wraps by a fixed character count per line rather than by measured
                    // width.
                    for (line = 0; line < paymentScreen2.visibleLines; ++line) {
                        // The last line of the message draws only the remaining characters, so the
                        // substring does not run past the string's end.
                        if (line == paymentScreen2.textLines - 1) {
                            paymentScreen2.graphics.drawSubstring(message,
                                paymentScreen2.charsPerLine * line,
                                message.length() - paymentScreen2.charsPerLine * line, 0,
                                paymentScreen2.lineHeight * line, 0);
                            // The break skips the for loop's own increment, so line is advanced
                            // here so the subtitle starts on the next row.
                            ++line;
                            break;
                        }

                        paymentScreen2.graphics.drawSubstring(message,
                            paymentScreen2.charsPerLine * line,
                            paymentScreen2.charsPerLine, 0,
                            paymentScreen2.lineHeight * line, 0);
                    }

                    int hintIndex = 0;

                    // The subtitle continues from the row where the message ended, and stops early
                    // if visibleLines is reached.
                    while (line < paymentScreen2.visibleLines) {
                        if (hintIndex == paymentScreen2.hintLines - 1) {
                            paymentScreen2.graphics.drawSubstring(subtitle,
                                paymentScreen2.charsPerLine * hintIndex,
                                subtitle.length() - paymentScreen2.charsPerLine * hintIndex, 0,
                                paymentScreen2.lineHeight * line, 0);
                            ++line;
                            break;
                        }

                        paymentScreen2.graphics.drawSubstring(subtitle,
                            paymentScreen2.charsPerLine * hintIndex,
                            paymentScreen2.charsPerLine, 0,
                            paymentScreen2.lineHeight * line, 0);
                        ++line;
                        ++hintIndex;
                    }

                    int infoIndex = 0;

                    while (line < paymentScreen2.visibleLines) {
                        if (infoIndex == paymentScreen2.infoLines - 1) {
                            paymentScreen2.graphics.drawSubstring(detail,
                                paymentScreen2.charsPerLine * infoIndex,
                                detail.length() - paymentScreen2.charsPerLine * infoIndex, 0,
                                paymentScreen2.lineHeight * line, 0);
                            // The detail is the last block, so line does not need advancing after
                            // it.
                            break;
                        }

                        paymentScreen2.graphics.drawSubstring(detail,
                            paymentScreen2.charsPerLine * infoIndex,
                            paymentScreen2.charsPerLine, 0,
                            paymentScreen2.lineHeight * line, 0);
                        ++line;
                        ++infoIndex;
                    }

                    // State 0 draws two button boxes in the bottom corners; state 1 draws one
                    // centred box with the confirmation text.
                    switch (state) {
                        case 0:
                            paymentScreen2.graphics.setColor(75, 75, 75);
                            paymentScreen2.graphics.fillRect(0,
                                TitleScreen.screenHeight
                                    - (paymentScreen2.lineHeight << 1),
                                paymentScreen2.charWidth << 2,
                                paymentScreen2.lineHeight << 1);
                            paymentScreen2.graphics.fillRect(
                                TitleScreen.screenWidth
                                    - (paymentScreen2.charWidth << 2),
                                TitleScreen.screenHeight
                                    - (paymentScreen2.lineHeight << 1),
                                paymentScreen2.charWidth << 2,
                                paymentScreen2.lineHeight << 1);
                            switch (paymentScreen2.selection) {
                                case 0:
                                case 1:
                                    paymentScreen2.graphics.setColor(255, 0, 0);
                                    paymentScreen2.graphics.drawString(
                                        paymentScreen2.texts[0],
                                        paymentScreen2.charWidth,
                                        TitleScreen.screenHeight - paymentScreen2.lineHeight
                                        - paymentScreen2.lineHeight / 2, 0);
                                    paymentScreen2.graphics.setColor(255, 255, 255);
                                    paymentScreen2.graphics.drawString(
                                        paymentScreen2.texts[1],
                                        TitleScreen.screenWidth
                                        - paymentScreen2.charWidth * 3,
                                        TitleScreen.screenHeight - paymentScreen2.lineHeight
                                        - paymentScreen2.lineHeight / 2, 0);
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            paymentScreen2.graphics.setColor(75, 75, 75);
                            paymentScreen2.graphics.fillRect(
                                (TitleScreen.screenWidth - (paymentScreen2.charWidth << 3)) / 2,
                                TitleScreen.screenHeight
                                    - (paymentScreen2.lineHeight << 1),
                                paymentScreen2.charWidth << 3,
                                paymentScreen2.lineHeight << 1);
                            paymentScreen2.graphics.setColor(255, 0, 0);
                            paymentScreen2.graphics.drawString(paymentScreen2.texts[2],
                                (TitleScreen.screenWidth - (paymentScreen2.charWidth << 3)) / 2
                                + paymentScreen2.charWidth,
                                TitleScreen.screenHeight - paymentScreen2.lineHeight
                                - paymentScreen2.lineHeight / 2, 0);
                            break;
                    }

                    paymentScreen2.canvas.flushGraphics();
                    break;
                case 2:
                    // Once the slot is fully paid, a completion banner is drawn at fixed
                    // coordinates and held briefly.
                    if (paymentScreen2.player.paidCounts[paymentScreen2.slot] == paymentScreen2.unitCount
                            * paymentScreen2.unitPrice) {
                        paymentScreen2.graphics.setColor(15194009);
                        paymentScreen2.graphics.fillRect(0, 260, 240, 320);
                        paymentScreen2.graphics.setColor(0);
                        paymentScreen2.graphics.drawString(paymentScreen2.texts[8], 5,
                            265, 0);

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
            }

            try {
                // Paces the loop at about 150 ms per pass for both input polling and drawing.
                Thread.sleep(150L);
            } catch (InterruptedException e) {
            }
        }

        GameCanvas endCanvas = this.canvas;
        // Waits again for every key to be released so the key that ended the screen is not seen by
        // whatever runs next.
        do {
            ;
        } while (endCanvas.getKeyStates() != 0);
    }

    public final boolean isPaid() {
        return this.paid;
    }

    private static void sendSms(String smsport, String smsbody) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + smsport);
        try {
            TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            text.setPayloadText(smsbody);
            connection.send(text);
        } finally {
            // The connection is closed even when building or sending the message throws.
            connection.close();
        }
    }

    /**
     * Returns a two-element array of port then message body, filled according to the current fee
     * mode.
     */
    private static String[] buildSmsInfo(int itype, String subno, String username) {
        String guestUsername = "Z600";
        String subServiceNumber = "001";
        gateway = new SmsHelper(RPGMIDlet.instance);
        String[] port1 = new String[2];

        int feeMode = SmsHelper.getFeeMode();
        switch (feeMode) {
            case 0:
                String[] port1QTE = SmsHelper.getPorts(1);
                String id1 = SmsHelper.getId();
                String business1 = SmsHelper.getBusiness();
                String orderNO1 = SmsHelper.getOrderNo();
                String Version1 = SmsHelper.getVersion();
                String Time1 = SmsHelper.getTime();

                // Fee mode 0 builds the body itself as space-separated fields taken from
                // SmsHelper, and takes the port from element 1 of getPorts(1).
                String smsBody1 = "1" + " " + 169 + " " + subServiceNumber + " " + guestUsername + " " + id1
                        + " " + business1 + " " + orderNO1 + " " + Version1 + " " + Time1 + " " + subno + " "
                        + username + " " + guestUsername;
                port1[0] = port1QTE[1];
                port1[1] = smsBody1;
                break;
            case 1:
                // Fee mode 1 lets the helper build the message; its array holds the body at 0 and
                // the port at 1, so the order is swapped here.
                String[] port2QTE = gateway.createMessage(1, 169);
                port1[0] = port2QTE[1];
                port1[1] = port2QTE[0];
                break;
        }

        // For any fee mode other than 0 or 1, both entries are returned as null.
        return port1;
    }
}
