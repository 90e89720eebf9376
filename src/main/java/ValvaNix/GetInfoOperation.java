package ValvaNix;

import java.io.File;

/**
  * The rsb:getinfo operation generates metadata rows that describe the 
  * structure of the input/output attributes for a given operation.
  * The operation has a single mandatory input:
  *<ul>
  *<li><b>name</b> - specifies the name of the operation which to describe. The name may be a known RSBScript
  *               or a Java function, or the path of a script file.</li>
  *</ul>
  * The following are optional input attributes:
  *<ul>
  *  <li><b>type</b> - Either input, output, namespace or all (default).</li>
  *  <li><b>mask</b> - A mask for filtering on attribute 'name'.</li>
  *  <li><b>assembly</b> - The name of the assembly to search for the operation.</li>
  *  <li><b>rsbscript</b> - If specified, the info is read from this script.</li>
  *  <li><b>info_xml</b> - If specified, it is simply parsed for metadata.</li>
  *</ul>
  */
public class GetInfoOperation implements Operation
{
  /* ************************************************************************ */
  /* CONSTRUCTORS */
  /* ************************************************************************ */
  /**
   * Default constructor.
   */
  public GetInfoOperation()
  {
    super();
  }

  /**
   * Gets a description the structure of the operation.
   * The description is by itself an informational RSBScript/cpl document.
   * @return An RSBScript/cpl document of type info.
   */
  @Override
  public String getDescription()
  {
    return "<rsb:info desc='Gets the usage information for an operation.' treatas='list'>" +
           "<ns prefix='info' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +           
           "<input name=name desc='Name of the operation.' required='true'/>" +                      
           "<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>" +
           "<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>" +
           "<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>" +
           "<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>" +
           "<input name=rsbscript desc='If rsbscript is specified the operation simply parse info of it.' default='' style='multi-line'/>" +  
           "<output name=name desc='The name of the input or output attribute.'/>" +
           "<output name=type desc='The type of the attribute - input or output.'/>" +
           "<output name=description desc='Brief text describing the attribute.'/>" +
           "<output name=source desc='An optional profile element from which the input value may be read.'/>" +
           "<output name=req desc='If the attribute is required or not - only for input attributes.'/>" +
           "<output name=def desc='The default for an input attribute if specified.'/>" +         
           "</rsb:info>";
  }
  
  /**
   * Does the work: writes the info of the named operation.
   * @param context The virtual machine that processes an operation from a procedure.
   * @throws MetadataException If a problem occurs while processing.
   */
  @Override
  public void execute(ExecutionContext context) throws MetadataException
  {
    ExecutionContext execution = ((ProcessContext) context).getExecutionContext();
    int type = InfoBuilder.TYPE_ALL;
    String name = context.getInput("name");
    // A variable named "info:" plus the operation name takes precedence over every other input;
    // its builder is written as is, so type and mask are not applied.
    if (null != context.getAttribute("info:" + name))
    {
      //this is an internal request from the runtime itself
      InfoBuilder builder = (InfoBuilder)context.getAttribute("info:" + name);
      builder.write(execution);
    }
    else
    {
      String t = context.getInput("type");
      String assembly = context.getInput("assembly");
      String originalName = name;      
      String info = context.getInput("info_xml");
      String rsbscript = context.getInput("rsbscript");
      // Any type other than input, output or namespace, including "all" or an unknown word, leaves
      // the type as all.
      if (t.toLowerCase().equals("input"))
      {
        type = InfoBuilder.TYPE_INPUT;
      }
      else if (t.toLowerCase().equals("output"))
      {
        type = InfoBuilder.TYPE_OUTPUT;
      }
      else if (t.toLowerCase().equals("namespace"))
      {
        type = InfoBuilder.TYPE_NAMESPACE;
      }
      
      // The script path is taken when the name has the database prefix or rsbscript is non-blank;
      // rsbscript wins even if the name also has the prefix.
      if (name.startsWith("database://") 
           || !StringUtil.isBlank(rsbscript))
      {
        //either the script is given directly or it is read from the database
        String rsbscript_xml = rsbscript;
        if (StringUtil.isBlank(rsbscript))
        {
          rsbscript_xml = PathUtil.resolveDatabasePath(execution, name.substring("database://".length()));
        }
        
        // If the database lookup yields nothing, control falls through to info_xml, registry and
        // file lookups using the full prefixed name.
        if (!StringUtil.isBlank(rsbscript_xml))
        {
          ScriptLoader loader = new ScriptLoader(null);
          loader.load(null, name, rsbscript_xml, null, null);
          InfoBuilder builder = loader.descriptor.createInfo();
          // This path applies the mask but not the type, so every attribute kind is written.
          builder.setMask(context.getInput("mask"));
          builder.write(execution);          
          return;
        }
      }
      
      Object result_descriptor = null;
      if (null != info && info.length() != 0)
      {
        // The builder is labelled with the name as given, before any alias resolution or
        // lowercasing.
        InfoBuilder builder = new InfoBuilder(null, originalName);
        builder.setType(type);
        builder.setMask(context.getInput("mask"));
        builder.setXml(info);
        builder.write(execution);
      }
      else 
      {
        OperationInfo oper = null;
        if (null != assembly && assembly.length() != 0)
        {
          // Use the assembly name specified to find the operation
          OperationRegistry registry = new OperationRegistry();
          assembly = OperationRegistry.resolveAssemblyPath(execution, assembly);
          registry.setSearchFile(new File(assembly));
          // With an assembly, the name is searched only as given (lowercased); no alias or
          // "rssbus." default is tried.
          oper = registry.find(name.toLowerCase());
        }
        else
        {
          // Find the operation in the installed operations or at least the ones that are loaded
          OperationRegistry registry = new OperationRegistry();
          registry.setContext(execution);
          // The alias is resolved before lowercasing, so alias matching sees the caller's original
          // case.
          String alias = OperationRegistry.resolveAlias(name); // this will check if name is an operation alias 
          if (alias != null) name = alias; // if it is, use the operation name
          name = name.toLowerCase();
          //if no namespace is specified, check in the default namespace
          oper = registry.find("rssbus." + name);
          if (null == oper)
            oper = registry.find(name);
        }

        if (null == oper)
        {
          //the operation is not registered - so it is treated as a file on the filesystem
          String p = PathUtil.resolveFilePath(execution, originalName);
          String resolved = PathUtil.normalizePath(p);
          // Falls back to the unnormalized path when normalization cannot resolve it.
          if (PathUtil.isUnresolved(resolved)) resolved = p;
          String  fname = PathUtil.getBaseName(resolved) + "." + PathUtil.getExtension(resolved);
          boolean fileIsOpenedForEditing = false;
          // A script open for editing is read from the execution's source, not from disk, so
          // unsaved changes are described.
          if (null != execution.getRegistry().find(fname, 5))
          {
            //the script was opened for editing - so we take it from there
            RowDescriptorSource sdescriptor = execution.getSource(fname);
            if (null != sdescriptor && null != sdescriptor.getDescriptor())
            {
              InfoBuilder builder = sdescriptor.getDescriptor().createInfo();
              if (builder != null)
              {
                builder.setType(type);
                builder.setMask(context.getInput("mask"));
                builder.write(execution);
                fileIsOpenedForEditing = true;
              }
              else
              {
                throw new MetadataException("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");
              }
            }
          }
          
          // Any failure below, including the MetadataExceptions thrown inside, is replaced by one
          // generic "not found" error, so the specific messages never reach the caller.
          if (false == fileIsOpenedForEditing)
          try
          {
            //read the script through the fileRead operation
            MetadataRow request = context.createRow();
            request.setValue("file", p);
            MetadataRow[] fileRows = context.invoke("fileRead", request);  
            if (null != fileRows && fileRows.length > 0 && null != fileRows[0].getValue("file:data"))
            {
              ScriptLoader loader = new ScriptLoader(null);
              loader.load(null, p, fileRows[0].getValue("file:data"), null, null);
              result_descriptor = loader.descriptor;  
              // A script with no descriptor writes no rows and raises no error.
              if (null == result_descriptor)
              {
                //no descriptor was loaded - return an empty result
                return;
              }
              else
              {
                InfoBuilder builder = loader.descriptor.createInfo();
                if (builder != null)
                {
                  builder.setType(type);
                  builder.setMask(context.getInput("mask"));
                  builder.write(execution);
                }
                else
                  throw new MetadataException("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");
              }
            }
            else
              throw new MetadataException("rsbGetInfo", "File not found: " + originalName);
          }
          catch(Throwable ex)
          {
            throw new MetadataException("rsb:getinfo", "Operation " + name + " was not found or it does not define Info.");
          }
        }
        else
        {
          // Build the info from the operation class
          InfoBuilder builder = new InfoBuilder(null, originalName);
          builder.setType(type);
          builder.setMask(context.getInput("mask"));
          builder.setXml(loadInfo(oper));
          builder.write(execution);
        }
      }
    }
  }

  private String loadInfo(OperationInfo oper) throws MetadataException
  {
    try
    {
      Operation oper_instance = (Operation)ReflectionUtils.newInstance(Class.forName(oper.getClassName()));
      // The info text is encoded and decoded as UTF-8, so non-ASCII characters stay as they are.
      return new String(oper_instance.getDescription().getBytes("UTF-8"), "UTF-8");
    }
    catch(Throwable t)
    {
      throw new MetadataException("rsb:getinfo","Could not load operation " + oper.getClassName());
    }
  }
}
