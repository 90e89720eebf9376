/*
 * Forwards parsing events to a HandlerDelegate. Text and characters pass straight through, and
 * handleItem passes only ElementNode items, ignoring null and others. init configures from the
 * context, appends initialEntries to entries and creates the delegate if none was set, so it must
 * run before any event. flush hands over entries and options, and end closes the delegate when
 * present.
 */
package ValvaNix;

public class SaxHandler extends AbstractHandler {
   public HandlerDelegate delegate;

   public SaxHandler() throws MetadataException {
      super();
   }
   
   public SaxHandler(CommandContext context) throws MetadataException {
      super(context);
   }
   
   public SaxHandler(CommandContext context, boolean init) throws MetadataException {
      super(context, init);
   }
   
   @Override
   public void begin() throws MetadataException {
      super.begin();
   }
   
   @Override
   public void handleString(String s) {
       delegate.handleString(s);
   }
   
   @Override
   public void init(CommandContext cc) throws MetadataException {
      configure(cc);
      entries.addAll(initialEntries);
      if (delegate == null)
         delegate = new HandlerDelegate(cc);
   }
   
   @Override
   public void handleItem(Object item) {
      if (item == null || !(item instanceof ElementNode))
          return;

      delegate.addNode((DataNode)item);
   }
   
   @Override
   public void flush() throws MetadataException {
      delegate.setEntries(entries);
      delegate.setOptions(options);
   }
   
   @Override
   public void characters(char ch[], int start, int length) throws Exception {
      delegate.characters(ch, start, length);
   }
   
   @Override
   public void end() throws MetadataException {
      if (delegate != null) {
         delegate.close();
      }
   }
   
}
