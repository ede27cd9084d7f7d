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
    private GameState gameState;
    private String[] args;
    private String[] texts;
    private int slot;
    private boolean paid = false;
    private boolean authFailed = false;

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

    private int selection;
    private String message;
    private String subtitle;
    private String detail;
    private int unitPrice = 2;
    private int unitCount = 2;
    private int sentCount = 0;
    private static String[] smsInfo;
    private static String smsPort = "";
    private static String smsBody = "";
    private static SmsHelper gateway;

    public PaymentScreen(GameCanvas canvas, Graphics graphics, GameState gameState,
                  String[] args, int slot) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.gameState = gameState;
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

        this.texts = GameText.getPhoneMessages();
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
        this.sentCount = this.gameState.paidCounts[this.slot] / 2;
        StringBuffer buffer = new StringBuffer();
        if (this.gameState.paidCounts[this.slot] < fee) {
            this.args[4] = String.valueOf(fee - this.gameState.paidCounts[this.slot]);
            buffer.append(this.texts[3]);
            buffer.insert(13, this.args[4]);
            buffer.insert(6, fee);
            this.message = buffer.toString();
            this.running = true;
            System.out.println("payResult is false");
            StringBuffer priceBuffer = new StringBuffer(this.texts[4]);
            priceBuffer.insert(18, (this.unitCount - this.sentCount) * this.unitPrice);
            priceBuffer.insert(12, this.unitPrice);
            priceBuffer.insert(6, this.unitCount - this.sentCount);
            this.message = this.message + priceBuffer.toString();
            this.subtitle = this.texts[7];
            StringBuffer detailBuffer = new StringBuffer(this.texts[5]);
            detailBuffer.insert(5, this.sentCount);
            detailBuffer.insert(13, this.unitCount - this.sentCount);
            this.detail = detailBuffer.toString();
            this.textLines = (int) Math.ceil((double) this.message.length() / this.charsPerLine);
            this.hintLines = (int) Math.ceil((double) this.subtitle.length() / this.charsPerLine);
            this.infoLines = (int) Math.ceil((double) this.detail.length() / this.charsPerLine);

            this.visibleLines = this.textLines + this.hintLines + this.infoLines < this.maxLines
                    ? this.textLines + this.hintLines + this.infoLines
                    : this.maxLines;
            System.out.println("***************init()**************************");
        } else {
            this.paid = true;
            System.out.println("payResult is true");
        }
    }

    public final void run() {
        do {
        } while (this.canvas.getKeyStates() != 0);

        while (this.running) {
            int keyStates = this.canvas.getKeyStates();
            switch (this.state) {
                case 0:
                    switch (keyStates) {
                        case -7:
                            this.selection = 1;
                            this.running = false;
                            break;
                        case -6:
                            this.selection = 0;
                            this.state = 1;
                            break;
                    }
                    break;
                case 1:
                    this.state = 2;
                    break;
                case 2:
                    if (SmsHelper.getFeeMode() == 0) {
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
                        this.authFailed = true;
                        this.running = false;
                        break;
                    } catch (SecurityException e) {
                        this.authFailed = true;
                        this.running = false;
                        break;
                    }
                    System.out.println(smsPort);
                    System.out.println(smsBody);
                    this.gameState.paidCounts[this.slot] =
                            this.gameState.paidCounts[this.slot] + this.unitPrice;
                    this.gameState.purchaseCount += 1;
                    (new SaveStores()).save(Game.instance.gameState);
                    if (!this.authFailed
                            && this.gameState.paidCounts[this.slot] == this.unitCount
                                * this.unitPrice) {
                        this.paid = true;
                        this.running = false;
                    } else {
                        this.running = true;
                    }
                    break;
            }

            switch (this.state) {
                case 0:
                case 1:
                    this.graphics.setColor(255, 255, 255);
                    this.graphics.fillRect(0, 0,
                            TitleScreen.screenWidth, TitleScreen.screenHeight);
                    this.graphics.setColor(0, 0, 0);

                    int line;
                    for (line = 0; line < this.visibleLines; ++line) {
                        if (line == this.textLines - 1) {
                            this.graphics.drawSubstring(this.message,
                                this.charsPerLine * line,
                                this.message.length() - this.charsPerLine * line, 0,
                                this.lineHeight * line, 0);
                            ++line;
                            break;
                        }

                        this.graphics.drawSubstring(this.message,
                            this.charsPerLine * line,
                            this.charsPerLine, 0,
                            this.lineHeight * line, 0);
                    }

                    int hintIndex = 0;

                    while (line < this.visibleLines) {
                        if (hintIndex == this.hintLines - 1) {
                            this.graphics.drawSubstring(this.subtitle,
                                this.charsPerLine * hintIndex,
                                this.subtitle.length() - this.charsPerLine * hintIndex, 0,
                                this.lineHeight * line, 0);
                            ++line;
                            break;
                        }

                        this.graphics.drawSubstring(this.subtitle,
                            this.charsPerLine * hintIndex,
                            this.charsPerLine, 0,
                            this.lineHeight * line, 0);
                        ++line;
                        ++hintIndex;
                    }

                    int infoIndex = 0;

                    while (line < this.visibleLines) {
                        if (infoIndex == this.infoLines - 1) {
                            this.graphics.drawSubstring(this.detail,
                                this.charsPerLine * infoIndex,
                                this.detail.length() - this.charsPerLine * infoIndex, 0,
                                this.lineHeight * line, 0);
                            break;
                        }

                        this.graphics.drawSubstring(this.detail,
                            this.charsPerLine * infoIndex,
                            this.charsPerLine, 0,
                            this.lineHeight * line, 0);
                        ++line;
                        ++infoIndex;
                    }

                    switch (this.state) {
                        case 0:
                            this.graphics.setColor(75, 75, 75);
                            this.graphics.fillRect(0,
                                TitleScreen.screenHeight
                                    - (this.lineHeight << 1),
                                this.charWidth << 2,
                                this.lineHeight << 1);
                            this.graphics.fillRect(
                                TitleScreen.screenWidth
                                    - (this.charWidth << 2),
                                TitleScreen.screenHeight
                                    - (this.lineHeight << 1),
                                this.charWidth << 2,
                                this.lineHeight << 1);
                            switch (this.selection) {
                                case 0:
                                case 1:
                                    this.graphics.setColor(255, 0, 0);
                                    this.graphics.drawString(
                                        this.texts[0],
                                        this.charWidth,
                                        TitleScreen.screenHeight - this.lineHeight
                                        - this.lineHeight / 2, 0);
                                    this.graphics.setColor(255, 255, 255);
                                    this.graphics.drawString(
                                        this.texts[1],
                                        TitleScreen.screenWidth
                                        - this.charWidth * 3,
                                        TitleScreen.screenHeight - this.lineHeight
                                        - this.lineHeight / 2, 0);
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            this.graphics.setColor(75, 75, 75);
                            this.graphics.fillRect(
                                (TitleScreen.screenWidth - (this.charWidth << 3)) / 2,
                                TitleScreen.screenHeight
                                    - (this.lineHeight << 1),
                                this.charWidth << 3,
                                this.lineHeight << 1);
                            this.graphics.setColor(255, 0, 0);
                            this.graphics.drawString(this.texts[2],
                                (TitleScreen.screenWidth - (this.charWidth << 3)) / 2
                                + this.charWidth,
                                TitleScreen.screenHeight - this.lineHeight
                                - this.lineHeight / 2, 0);
                            break;
                    }

                    this.canvas.flushGraphics();
                    break;
                case 2:
                    if (this.gameState.paidCounts[this.slot] == this.unitCount
                            * this.unitPrice) {
                        this.graphics.setColor(15194009);
                        this.graphics.fillRect(0, 260, 240, 320);
                        this.graphics.setColor(0);
                        this.graphics.drawString(this.texts[8], 5,
                            265, 0);

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
            }

            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
            }
        }

        do {
            ;
        } while (this.canvas.getKeyStates() != 0);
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
            connection.close();
        }
    }

    private static String[] buildSmsInfo(int itype, String subno, String username) {
        String guestUsername = "Z600";
        String subServiceNumber = "001";
        gateway = new SmsHelper(RPGMIDlet.instance);
        String[] portAndBody = new String[2];

        int feeMode = SmsHelper.getFeeMode();
        switch (feeMode) {
            case 0:
                String[] ports = SmsHelper.getPorts(1);
                String id = SmsHelper.getId();
                String business = SmsHelper.getBusiness();
                String orderNo = SmsHelper.getOrderNo();
                String version = SmsHelper.getVersion();
                String time = SmsHelper.getTime();

                String messageBody = "1" + " " + 169 + " " + subServiceNumber + " " + guestUsername + " " + id
                        + " " + business + " " + orderNo + " " + version + " " + time + " " + subno + " "
                        + username + " " + guestUsername;
                portAndBody[0] = ports[1];
                portAndBody[1] = messageBody;
                break;
            case 1:
                String[] bodyAndPort = gateway.createMessage(1, 169);
                portAndBody[0] = bodyAndPort[1];
                portAndBody[1] = bodyAndPort[0];
                break;
        }

        return portAndBody;
    }
}
