// Stand-in for the Kingdee Cosmic platform (host): finds the host's resources (metadata/*.json, metadata/*.sql)
// on the class path, in folders and jars.
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;


public final class HostResources {

    private HostResources() {
    }

    /** The texts of every resource `folder/*suffix` on the class path. */
    public static List<String> texts(String folder, String suffix) {
        List<String> texts = new ArrayList<>();
        try {
            Enumeration<URL> roots = HostResources.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] files = new File(root.toURI()).listFiles((dir, name) -> name.endsWith(suffix));
                    TreeSet<File> sorted = new TreeSet<>();
                    if (files != null) {
                        java.util.Collections.addAll(sorted, files);
                    }
                    for (File file : sorted) {
                        texts.add(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().startsWith(folder + "/") && entry.getName().endsWith(suffix)) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                texts.add(read(in));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read host resources " + folder, e);
        }
        return texts;
    }

    public static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
