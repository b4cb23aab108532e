/*
 * Walks one directory level lazily, returning one file per getFile call. The child array is listed
 * once, on the first call after the root, and is then kept together with the index, so successive
 * calls continue where the last one stopped.
 */
package app.core;

import java.io.File;

public final class FileTreeIterator extends BaseFileSource {
   public File[] children;
   public int index;
   public boolean started;

   public FileTreeIterator(File root) {
      super(root);
   }

   // Returns the root first, then each of its direct children, then null.
   @Override
   public final File getFile() {
      boolean started = this.started;
      File root = this.file;
      if (!started) {
         this.started = true;
         return root;
      }

      File[] children = this.children;
      // Once every child has been returned, each further call returns null again.
      if (children != null && this.index >= children.length) {
         return null;
      }

      if (children == null) {
         children = root.listFiles();
         this.children = children;
         // listFiles gives null when the root is not a directory or cannot be read; that case and
         // an empty directory both end the walk at once.
         if (children == null || children.length == 0) {
            return null;
         }
      }

      return children[this.index++];
   }
}
