package jetm;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a URL in the user's browser: through java.awt.Desktop where the platform can browse, else
 * through xdg-open. A failure is shown to the user, not thrown.
 */
class RunBrowser{
    static void openURL(String url){
        try{
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                new ProcessBuilder("xdg-open", url).inheritIO().start();
        }catch(Exception e){
            JOptionPane.showMessageDialog( null, "Browser error", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
