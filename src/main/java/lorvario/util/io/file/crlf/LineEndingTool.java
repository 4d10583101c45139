/*
 * Counts CRLF, LF and lone CR line endings in text files and writes the counts as an HTML table. A
 * stream is decoded with the configured encoding and scanned char by char. The File overload wraps
 * that scan, getLineEndingsMap applies it to every regular file under a directory tree, and
 * htmlReport renders the map. Every count array is indexed by LineEnding ordinal.
 */
package lorvario.util.io.file.crlf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.io.file.FileHelper;
import lorvario.util.lang.GenericBean;

public class LineEndingTool extends GenericBean {


    // settings
    public String encoding = "UTF-8";

    /**
     * Returns counts indexed by LineEnding ordinal; on a read error handle() is called and the
     * counts gathered so far are returned. For example "a\r\nb\rc\n" gives CRLF 1, CR 1, LF 1.
     */
    public int[] getLineEnding(InputStream in) {
        int[] result = new int[LineEnding.values().length];

        try {
            BufferedReader isr = new BufferedReader(new InputStreamReader(in, encoding));
            while (true) {
                int c = isr.read();
                if (c == -1)
                    break;

                switch (c) {
                    case LineEnding.cr:
                        // Peeking one char decides between CRLF and lone CR; mark(1) is enough
                        // because only that single char is ever reset.
                        isr.mark(1);
                        c = isr.read();
                        // A CR at end of input reads -1 here, so it is counted as a lone CR and
                        // the next read ends the loop.
                        if (c == LineEnding.lf) {
                            result[LineEnding.CRLF.ordinal()]++;
                        } else {
                            // the char after a lone CR is read again, it may be another CR
                            isr.reset();
                            result[LineEnding.CR.ordinal()]++;
                        }
                        break;
                    case LineEnding.lf:
                        result[LineEnding.LF.ordinal()]++;
                        break;
                }

            }
        } catch (Exception e) {
            handle(e);
        }

        return result;
    }

    public int[] getLineEnding(File file) {
        BufferedInputStream in = FileHelper.bufferedInputQuiet(file);
        try {
            return getLineEnding(in);
        } finally {
            IOHelper.safeClose(in);
        }
    }

    /**
     * TreeMap keeps files in path order, which becomes the row order of the report.
     */
    public TreeMap<File, int[]> getLineEndingsMap(File rootDir) {
        TreeMap<File, int[]> result = new TreeMap<File, int[]>();

        for (File f : FileHelper.listFileTree(rootDir)) {
            if (f.isFile()) {
                result.put(f, getLineEnding(f));
            }
        }

        return result;
    }

    public void htmlReport(HtmlWriter writer, Map<File, int[]> map) {
        writer.tableHeader(new Object[] { "#", "path", "CRLF", "LF", "CR" });

        int row = 1;
        for (Map.Entry<File, int[]> entry : map.entrySet()) {
            File file = entry.getKey();
            int[] a = entry.getValue();

            writer.tr();
            writer.td(row++);
            writer.td(file.getAbsolutePath());

            for (LineEnding le : LineEnding.values()) {
                int n = a[le.ordinal()];
                // Zero counts are left blank so only the endings actually present stand out.
                writer.td(n == 0 ? "" : String.valueOf(n));
            }

            writer.endTr();


        }
        writer.endTable();
    }

    /**
     * Source directory and report file come from the system properties LineEndingTool.dir and
     * LineEndingTool.report, with fixed local defaults.
     */
    public static void main(String[] args) {
        LineEndingTool tool = new LineEndingTool();
        TreeMap<File, int[]> map = tool.getLineEndingsMap(new File(System.getProperty("LineEndingTool.dir", "C:\\ws\\zoo\\gfarm\\gfarm-model\\src\\main\\java\\com")));

        HtmlWriter htmlWriter = FileHelper.htmlWriter(new File(System.getProperty("LineEndingTool.report", "C:\\temp\\report.html")));
        tool.htmlReport(htmlWriter, map);
        htmlWriter.close();

    }
}
