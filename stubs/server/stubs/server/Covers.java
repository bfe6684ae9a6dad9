package stubs.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The cover images and promotion banners that the services' answers link to (base URL + "cover/" +
 * name + ".png", see {@link #url}): a small PNG the server draws, one solid colour per kind of
 * thing, so that a cover shows and the kinds tell apart. Every service that links a cover answers
 * it below its own base URL with {@code on("GET", "cover/{file}", Covers::png)}.
 */
final class Covers {

    private Covers() {
    }

    /** The URL of the cover of an item or a magazine, below a service's base URL. */
    static String url(String base, String code) {
        return base + "cover/" + code + ".png";
    }

    /** GET cover/{code}.png or cover/promotion-{id}.png; 404 for a name the state does not hold. */
    static Object png(Exchange ex) throws Exception {
        String file = ex.params.get("file");
        if (!file.endsWith(".png")) throw new Exchange.HttpError(404, "No image " + file);
        String name = file.substring(0, file.length() - ".png".length());
        Color color;
        int width = 120;
        int height = 160;
        synchronized (ex.state) {
            State.Item item = ex.state.items.get(name);
            State.Magazine magazine = ex.state.magazines.get(name);
            if (item != null) {
                color = color(item.kind);
            } else if (magazine != null) {
                color = color(magazine.kind);
            } else if (name.startsWith("promotion-") && promotion(ex.state, name.substring("promotion-".length()))) {
                color = new Color(0xC62828);
                width = 320;
                height = 120;
            } else {
                throw new Exchange.HttpError(404, "No image " + file);
            }
        }
        return new Exchange.Raw(200, "image/png", draw(width, height, color));
    }

    private static boolean promotion(State state, String id) {
        for (State.Promotion p : state.promotions) {
            if (String.valueOf(p.id).equals(id)) return true;
        }
        return false;
    }

    /** The colour of a kind of item (book, magazine, ...); page previews use it too. */
    static Color color(String kind) {
        switch (kind) {
            case "magazine": return new Color(0xEF6C00);
            case "newspaper": return new Color(0x546E7A);
            case "audio": return new Color(0x2E7D32);
            case "disney": return new Color(0xAD1457);
            case "course": return new Color(0x6A1B9A);
            default: return new Color(0x1565C0);
        }
    }

    private static byte[] draw(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
