/*
 * Copies every entry of the input jar into the output jar under the same name. Only `.class`
 * entries change: `rewrite` parses the constant pool, applies `MAP` to each UTF-8 constant and
 * copies every other byte unchanged.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Rewrites a compiler plugin jar built for kotlin-compiler-embeddable so that it loads in the
 * unshaded kotlin-compiler that kotlin-maven-plugin runs: every class-file constant that names
 * org/jetbrains/kotlin/com/intellij/ is pointed at com/intellij/.
 * Usage: java tools/Unshade.java in.jar out.jar
 */
public class Unshade {
    /**
     * Pairs apply in order: slash-separated internal names first, then dotted names, such as those
     * in reflective strings.
     */
    static final String[][] MAP = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."},
    };

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewrite(data);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length + 64);
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The pool count is one more than the number of slots, so slots run from 1 to count - 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    // For example, "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
                    // "com/intellij/psi/PsiElement". `writeUTF` recomputes the two-byte length
                    // prefix, and other structures refer to constants by index, so shorter strings
                    // do not break them.
                    for (String[] m : MAP) s = s.replace(m[0], m[1]);
                    out.writeUTF(s);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double constants take two pool slots.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("unknown constant tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte.
        out.write(in.readAllBytes());
        out.flush();
        return bytes.toByteArray();
    }
}
