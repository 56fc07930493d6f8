package com.zalvovia.project.banglapayapp.print;

/** ESC/POS command bytes sent to the receipt printer. */
public class PrinterCommands {

    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1b, 'a', 0x01};
}
