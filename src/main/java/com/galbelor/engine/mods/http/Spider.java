package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Crawls a web site in its own thread, starting from one url and following the links of its html
 * pages down to a maximum depth. Every link found is reported to the observers as a SpiderArgs.
 */
class Spider extends Observable implements Runnable {

    private static final Pattern LINK = Pattern.compile(
        "(?:href|src)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    Thread thread;
    int currentDepth;
    private URL start;
    private int maxDepth;
    private HashSet visited = new HashSet();

    Spider(URL start, int maxDepth) {
        this.start = start;
        this.maxDepth = maxDepth;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A url whose last path segment has no extension names a directory: a '/' is added so that
     * the relative links of its page resolve inside it.
     */
    static String adjustIfDir(String url) {
        try {
            String path = new URL(url).getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (!url.endsWith("/") && last.indexOf('.') < 0 && new URL(url).getQuery() == null)
                return url + "/";
        } catch (Exception e) {
            Log.debug(e);
        }
        return url;
    }

    public void run() {
        visited.add(start.toString());
        crawl(start, 0);
    }

    private void crawl(URL page, int depth) {
        if (depth >= maxDepth)
            return;
        try {
            URLConnection conn = page.openConnection();
            String type = conn.getContentType();
            if (type == null || type.toLowerCase().indexOf("html") < 0)
                return;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0)
                buf.write(b, 0, n);
            in.close();

            Matcher m = LINK.matcher(buf.toString("ISO-8859-1"));
            while (m.find()) {
                String link = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
                URL dst;
                try {
                    dst = new URL(page, link.trim());
                } catch (Exception e) {
                    continue;
                }
                if (!dst.getProtocol().startsWith("http"))
                    continue;
                if (dst.getRef() != null)
                    dst = new URL(dst.toString().substring(0, dst.toString().indexOf('#')));
                if (!visited.add(dst.toString()))
                    continue;
                currentDepth = depth;
                setChanged();
                notifyObservers(new SpiderArgs(page, dst, depth));
                crawl(dst, depth + 1);
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }
}
