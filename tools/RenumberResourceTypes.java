import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Build step, run by the pom on the package that aapt wrote: Debian's aapt always gives the empty
 * attr type id 1, so drawable, raw and style get 0x7f02.., 0x7f03.., 0x7f04... This gives them
 * R.java's ids 0x7f01.., 0x7f02.., 0x7f03.. in resources.arsc and moves attr to the last id.
 */
public class RenumberResourceTypes {
    public static void main(String[] args) throws Exception {
        // Writes entries stored, not deflated, as Android expects for resources.arsc.
        try (FileSystem apk = FileSystems.newFileSystem(Path.of(args[0]), Map.of("noCompression", "true"))) {
            Path table = apk.getPath("resources.arsc");
            byte[] a = Files.readAllBytes(table);
            ByteBuffer b = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
            // The table header, then the global string pool, then the package chunk.
            int pkg = b.getShort(2);
            pkg += b.getInt(pkg + 4);
            // The package header holds the type string pool offset at 268 and the key string pool
            // offset at 276.
            int end = pkg + b.getInt(pkg + 4);
            // Type names: attr comes first, so rotate the string offsets to put it last.
            int typeNames = pkg + b.getInt(pkg + 268), count = b.getInt(typeNames + 8), offsets = typeNames + b.getShort(typeNames + 2);
            int attrName = b.getInt(offsets);
            for (int i = 0; i < count - 1; i++) b.putInt(offsets + 4 * i, b.getInt(offsets + 4 * i + 4));
            b.putInt(offsets + 4 * (count - 1), attrName);
            // After the key string pool come the type spec and type chunks, each with its id at byte 8.
            int start = pkg + b.getInt(pkg + 276);
            // Skips the key string pool.
            start += b.getInt(start + 4);
            ByteArrayOutputStream others = new ByteArrayOutputStream(), attr = new ByteArrayOutputStream();
            for (int chunk = start, size; chunk < end; chunk += size) {
                size = b.getInt(chunk + 4);
                // The type id byte is signed, so this relies on ids staying below 128. With 4
                // types, attr 1 becomes 4 and drawable 2 becomes 1.
                int id = a[chunk + 8];
                a[chunk + 8] = (byte) (id == 1 ? count : id - 1);
                (id == 1 ? attr : others).write(a, chunk, size);
            }
            // The attr chunks go last, so the chunks stay in ascending id order. The total size is
            // unchanged, so they are copied back in place.
            attr.writeTo(others);
            System.arraycopy(others.toByteArray(), 0, a, start, others.size());
            Files.write(table, a);
        }
    }
}
