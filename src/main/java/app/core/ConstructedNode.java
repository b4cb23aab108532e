/*
 * Encodes octet-string content in BER indefinite-length constructed form and predicts the size of
 * that encoding. encode writes the optional tag and the indefinite-length byte. It then writes
 * either each child node or primitive octet-string chunks of at most chunkSize bytes, and ends
 * with two zero bytes. encodedLength must count exactly those bytes, so the two methods have to
 * change together. concatContents goes the other way, joining the contents of child nodes into one
 * array.
 */
package app.core;

// Octet-string content in indefinite-length form: either its children, or the content split
// into chunks of at most chunkSize bytes.
public final class ConstructedNode extends AsnNode {
   public final AsnNode[] children;
   public final short chunkSize;

   public ConstructedNode(byte[] content, AsnNode[] children) {
      super(content);
      this.children = children;
      // Every node built by this constructor splits its content into chunks of 1000 bytes.
      this.chunkSize = 1000;
   }

   @Override
   public final void encode(StreamWriter writer, boolean hasTag) {
      writer.writeOptionalTag(hasTag, 36);
      // 128 is the indefinite-length marker, so no total length is written up front; the two zero
      // bytes at the end close the content.
      writer.writeByte(128);
      if (this.children == null) {
         int offset = 0;

         // Example: 2500 bytes go out as chunks of 1000, 1000 and 500, while empty content writes
         // no chunk at all.
         while(offset < this.content.length) {
            int len = Math.min(this.content.length - offset, this.chunkSize);
            writer.writeOptionalTag(true, 4);
            writer.writeLength(len);
            writer.writeBytes(this.content, offset, len);
            offset += len;
         }
      } else {
         writer.writeAll(this.children);
      }

      writer.writeByte(0);
      writer.writeByte(0);
   }

   @Override
   public final int encodedLength(boolean includeTag) {
      // The fixed overhead is the tag byte when present, the indefinite-length byte and the two
      // end-of-contents bytes, giving 4 or 3.
      int result;
      if (includeTag) {
         result = 4;
      } else {
         result = 3;
      }

      if (this.children != null) {
         AsnNode[] nodes = this.children;

         for(int index = 0; index < nodes.length; ++index) {
            AsnNode child = nodes[index];
            result += child.encodedLength(true);
         }

         return result;
      } else {
         // This uses the same split as encode. 2500 bytes give fullChunks 2, each sized with
         // chunkSize, plus one remainder chunk of 500; a length that divides evenly adds no
         // remainder chunk.
         int fullChunks = this.content.length / this.chunkSize;
         result += fullChunks * StreamWriter.sizeWithFlag(true, this.chunkSize);
         int remaining = this.content.length - fullChunks * this.chunkSize;
         if (remaining > 0) {
            result += StreamWriter.sizeWithFlag(true, remaining);
         }

         return result;
      }
   }

   /**
    * No copy is made for zero or one child: the shared EMPTY_BYTES array or the child's own
    * content array is returned, so writing into the result changes that array. Two or more
    * children with lengths 3 and 5 produce a new 8-byte array in child order.
    */
   public static byte[] concatContents(AsnNode[] children) {
      byte[] result;
      switch(children.length) {
      case 0:
         result = EMPTY_BYTES;
         break;
      case 1:
         result = children[0].content;
         break;
      default:
         int total = 0;
         for(int i = 0; i < children.length; ++i) {
            AsnNode child = children[i];
            total += child.content.length;
         }

         result = new byte[total];
         int offset = 0;

         for(int i = 0; i < children.length; ++i) {
            AsnNode child = children[i];
            System.arraycopy(child.content, 0, result, offset, child.content.length);
            offset += child.content.length;
         }
      }

      return result;
   }
}
