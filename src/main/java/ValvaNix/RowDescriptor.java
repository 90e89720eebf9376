package ValvaNix;

/** The description of a script's rows that a RowDescriptorSource supplies: the script's <rsb:info> block. */
public class RowDescriptor {
  private final String name;
  private final String info;

  public RowDescriptor(String name, String info) {
    this.name = name;
    this.info = info;
  }

  public InfoBuilder createInfo() {
    // The builder is named after the script and takes the stored block as its XML.
    InfoBuilder builder = new InfoBuilder(null, name);
    builder.setXml(info);
    return builder;
  }
}
