package soldavel;

import java.io.File;

import javax.swing.SwingUtilities;

/** Starts the reader; a PDF path given as first argument is opened. */
public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            PDFReaderFrame frame = new PDFReaderFrame();
            frame.setVisible(true);
            if (args.length > 0) frame.openFile(new File(args[0]));
        });
    }
}
