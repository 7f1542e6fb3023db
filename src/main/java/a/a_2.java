package a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    // Reads all lines; the caller closes the reader.
    public static List<String> D(Reader reader) throws IOException {
        BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        ArrayList<String> lines = new ArrayList<>();
        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            lines.add(line);
        }
        return lines;
    }
}
