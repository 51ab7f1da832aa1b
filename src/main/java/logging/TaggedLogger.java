package logging;

/**
 * The shared logger under the name the persistence layer gives it.
 */
public class TaggedLogger extends Logger2 {

   public TaggedLogger(String tag) {
      super(tag);
   }
}
