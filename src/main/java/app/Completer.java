package app;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Computes command line completion given current input.<p>
 */
public final class Completer {

/**
 * Attempts to create completions for the given command line, considering the
 * given command registry.
 * 
 *@param  input     current (potentially incomplete) input
 *@param  commands  command registry to use for matching regular command names
 *@return           collection of completions, possibly null
 */
  public static Collection complete(String input, CompletionRoot commands) {
    // A leading "help " is set aside as prefix and put back in front of every command-name
    // candidate, so matching works on the rest of the input.
    String prefix = "";
    if (input.startsWith("help ")) {
      prefix = "help ";
      input = input.substring(prefix.length());
    }
    else if (input.startsWith("peer ")) {
      // For "peer <name> <rest>", prefix becomes everything before <rest>. For example, "peer bob
      // get" gives prefix "peer bob " and input "get". If the input ends before <rest> starts, pos
      // becomes -1 and the whole input is matched as a command name.
      int pos = input.startsWith("peer ") ? 5 : -1;
      if (pos != -1 && 5 == input.length()) pos = -1;
      if (pos != -1) {
        // skip one or more white spaces
        while (pos != input.length() && input.charAt(pos) == ' ') pos++;
        if (pos == input.length()) pos = -1;
        // skip name string, i.e. everything up to the next white space
        if (pos != -1) {
          while (pos != input.length() && input.charAt(pos) != ' ') pos++;
          if (pos == input.length()) pos = -1;
          // skip one or more white spaces
          if (pos != -1) {
            while (pos != input.length() && input.charAt(pos) == ' ') pos++;
          }
        }
      }

      if (pos != -1) {
        prefix = input.substring(0,pos);
        input = input.substring(pos);
      }
    }

    // collect matching regular commands for sorted output
    List candidates = new Vector();
    // A name is cut just after the first '.' past the typed text. With input "a", both "a.b.x" and
    // "a.c" give "a.", and contains() keeps only one of them because equality is by text.
    for (Iterator i = (commands.names()).iterator(); i.hasNext(); ) {
      String name = ((String)i.next());
      if (!name.startsWith(input)) continue;
      int pos = name.indexOf('.',input.length());
      String s = null;
      if (pos == -1) s = prefix + name;
      else s = prefix + name.substring(0,pos + 1);
      NameCandidate candidate = new NameCandidate(s);
      if (!candidates.contains(candidate)) candidates.add(candidate);
    }

    // command completion not possible
    if ((candidates.isEmpty())) {
      // No name extends the input, so the input must already hold a full command name. The longest
      // matching name wins, e.g. "x.y" over "x" for input "x.y z".
      String name = null;
      for (Iterator i = (commands.names()).iterator(); i.hasNext(); ) {
        String s = ((String)i.next());
        if (!input.startsWith(s)) continue;
        if (name == null) name = s;
        else {
          if (s.length() > name.length()) name = s;
        }
      }
      // Arguments are completed on the whole line, prefix included.
      if (name != null) return completeCommand(name,prefix + input,commands);
      else return null;
    }

    Collections.sort(candidates);
    return candidates;
  }

  /**
   * Each row is name, description, type, then any legal values from index 3 on. addOptions and
   * skipOptions depend on this layout.
   */
  private final static String[][] dataOptions = {
    {"-type","The MIME type of the data","string"}
  };
  
  private final static String[][] archiveOptions = {
    {"-decompress","Decompress the archive on retrieval",
     "boolean","true","false"},
    {"-overwrite","Overwrite existing files","boolean","true","false"},
    {"-readonly","Make the files read-only on creation","boolean","true",
     "false"}
  };

  /**
   * "source" and "import" complete only a file name taken from the last word. Other commands
   * complete from the :in/:out options or from the service definition.
   */
  private static Collection completeCommand(String name, String path, CompletionRoot commands) {
    if ((name.equals("source")) || (name.equals("import"))) {
      List candidates = new Vector();
      Completer.addFiles(path,candidates,null);
      Collections.sort(candidates);
      return candidates;
    }
    // split drops trailing empty strings, so "cmd x " yields ["cmd","x"]. A trailing space is
    // therefore detected through path, not args.
    String[] args = path.split(" ");

    int length = args.length;
    String last = null;
    String optionLast = null;
    boolean assignment = false;
    if (length == 1) {
    }
    // the last argument ends with a space, continuation of an option
    else if (path.endsWith(" ")) {
      // After a trailing space the last word is complete. It becomes the option, and last stays
      // null because nothing is being typed.
      optionLast = args[length - 1];
    }
    // the last argument ends with a slash, "follow up mode" - try to determine
    // some context information from the previous arguments
    else if (path.endsWith("/")) {
      // search for the previous :in or :out argument
      for (int i = length - 1; i > 0; i--) {
        int paramMode = 0;
        if (args[i].equals(":in")) {
          paramMode = 1;
        }
        else if (args[i].equals(":out")) {
          paramMode = 2;
        }
        else continue;

        // For "cmd :in -type text/xml http:/", skipOptions returns 3. So optionLast is "text/xml"
        // and last is "http:/".
        int start = paramMode == 1 ?
          skipOptions(args,i,dataOptions) :
          skipOptions(args,i,archiveOptions);

        optionLast = args[start];
        for (int j = start + 1; j < args.length; j++) {
          if (last == null) last = args[j];
          else last = last + " " + args[j];
        }

        break;
      }
    }

    // if the option name and argument is not known, use the last two
    // arguments, hoping the previous argument will be the last full option
    if (length != 1 && optionLast == null) {
      // This fallback runs when no :in/:out context was found. A single-word line leaves both
      // null, so direction stays 0.
      optionLast = args[length - 2];
      last = args[length - 1];
    }
    int direction = 0;
    if (optionLast != null) {
      direction = Completer.directionOf(args);
    }

    if (direction != 0) {
      List candidates = new Vector();

      // A "file:" value switches to file-name completion of the text after the last "file:" in the
      // line.
      if (last != null && ((last.startsWith("file:")) || 
        (last.contains(" file:")))) assignment = true;
           
      // last is an assignment
      if (assignment) {
        addFiles(path,candidates,"file:");
      }
      // given option is an input option
      else if (direction == 1) {
        addOptions(candidates,path,args,dataOptions);
      }
      // given option is an output option
      else if (direction == 2) {
        addOptions(candidates,path,args,archiveOptions);
      }
      
      // if no options were found add possible urls
      if ((candidates.isEmpty())) addSchemes(path,last,candidates);
      Collections.sort(candidates);
      return candidates;
    }

    Vector candidates = new Vector();
    // Without :in/:out context, the command's service definition drives completion.
    addXmlCandidates(name,path,last,optionLast,candidates,commands);
    Collections.sort(candidates);
    return candidates;
  }

  /**
   * Looks for the last :in or :out option in the given list of command line
   * arguments and returns its state. The state is terminated by any other
   * option.
   *
   *@param  args  command line arguments
   *@return       1 for :in, 2 for :out, 0 otherwise
   */
  private static int directionOf(String[] args) {
    // The scan stops at index 1 and never looks at the command name in args[0]. Any other ':'
    // argument closes the :in/:out section, so "cmd :in x :a y" gives 0.
    for (int i = args.length - 1; i > 0; i--) {
      if (args[i].equals(":in")) return 1;
      if (args[i].equals(":out")) return 2;
      if (args[i].startsWith(":")) return 0;
    }
    return 0;
  }

  /**
   * Add options to the provided collection.
   *
   *@param  candidates  collection to add candidates to
   *@param  path        current path
   *@param  args        original command arguments
   *@param  opts        available command options
   */
  private static void addOptions(List candidates, String path, String[] args, String[][] opts) {
    // The last word is the partial option, and matching names get only the missing suffix, e.g.
    // "-over" adds "write". Each gets minOccurs 0 and maxOccurs 1, which prints as "optional(1)".
    String option = args[args.length - 1];

    for (int i = 0; i < opts.length; i++) {
      String[] opt = opts[i];
      if (option != null && !opt[0].startsWith(option)) continue;
      
      Collection values = null;
      for (int j = 3; j < opt.length; j++) {
        if (values == null) values = new Vector();
        values.add(opt[j]);
      }
      
      String completion = option == null ?
        path + opt[0] : path + opt[0].substring(option.length());

      OptionCandidate ans = new OptionCandidate(opt[0],opt[1],
        completion,opt[2],0,1,values);
      candidates.add(ans);
    }
  }

  /**
   * Determines where a sequence of data options ends. This method only works
   * for data input and data output options.
   *
   *@param  args          original arguments
   *@param  optionIndex   index of the :in or :out argument
   *@param  opts          available command options
   *@return               index of last argument
   */
  private static int skipOptions(String[] args, int optionIndex, String[][] opts) {
    // Starting at the :in/:out index, each recognised option name adds 2 (name plus value), and
    // its value is skipped. The result is the index of the last option value, or optionIndex
    // itself when no option follows.
    for (int i = optionIndex; i < args.length; i++) {
      String arg = args[i];
      for (int j = 0; j < opts.length; j++) {
        String[] opt = opts[j];
        if (!opt[0].equals(arg)) continue;
        optionIndex += 2;
        i++;
      }
    }
    return optionIndex;
  }

  private static String[] schemes = {"http:","file:","https:"};

  /**
   * Add possible url schemes to the provided collection
   *
   *@param  path    current path
   *@param  last    last full option
   *@param  candis  collection
   */
  private static void addSchemes(String path, String last, List candis) {
    // With nothing typed, every scheme is offered. Otherwise only the untyped rest is offered,
    // e.g. last "ht" gives "tp:" and "tps:".
    if (last == null || last.length() == 0) {
      for (int k = 0; k < (schemes.length); k++)
        candis.add((new UrlCandidate( path + schemes[k] )));
      return;
    }

    for (int k = 0; k < (schemes.length); k++) {
      if (schemes[k].startsWith(last))
        candis.add(new UrlCandidate( path + schemes[k].substring(last.length()) ));
    }
  }

  /**
   * Add files to the provided collection.
   *
   *@param  path        current path
   *@param  candidates  collection
   *@param  prefix      if not null, complete the text after the last "file:"
   */
  private static void addFiles(String path, List candidates, String prefix) {
    String phrase = null;
    if (prefix != null) {
      // Only the text after the last "file:" is completed. A line without one yields no
      // candidates.
      int start = path.lastIndexOf("file:");
      if (start != -1) {
        start += 5;
        phrase = path.substring(start);
      }
    }
    else {
      int start = path.lastIndexOf(' ');
      if (start == -1) {
        phrase = path;
      }
      else {
        // The substring keeps the space itself, and the trimming below removes it.
        phrase = path.substring(start);
      }
    }

    if (phrase == null) return;

    // adjust leading white spaces
    String fprefix = null;
    if (phrase == null || phrase.length() == 0) {
      fprefix = phrase;
    }
    else {
      int fstart = 0;
      while (fstart < phrase.length() && Character.isWhitespace(phrase.charAt(fstart))) {
        fstart++;
      }
      if (fstart > 0) fprefix = phrase.substring(fstart);
      else fprefix = phrase;
    }
    // Roots are lower-cased and backslashes become '/', so they compare with the typed text.
    File[] roots = File.listRoots();

    name: {
      // empty phrase, list all roots
      if (fprefix.length() == 0) {
        for (int i = 0; i < roots.length; i++) {
          String root = roots[i].getAbsolutePath().toLowerCase().replace('\\','/');
          candidates.add(new UrlCandidate(path + root));
        }
        return;
      }
      // compute correspondence
      boolean match = false;
      // If fprefix equals or starts with a root, the directory listing below runs. If no root
      // matches, only the remainders of roots that extend fprefix are offered.
      for (int i = 0; i < roots.length && !match; i++) {
        String root = roots[i].getAbsolutePath().toLowerCase().replace('\\','/');
        // match!
        if (fprefix.equals(root)) match = true;
        // phrase starts with root
        else if (fprefix.startsWith(root)) match = true;
        // root starts with phrase
        else if (root.startsWith(fprefix)) {
          // add the rest of the root
          candidates.add(new UrlCandidate(path + root.substring(fprefix.length())));
        }
      }
      // all candidates added
      if (!match) break name;
      // match prefix
      if (fprefix.endsWith("/")) {
        // A trailing '/' names a directory to list whole. Each child is offered as the part of its
        // absolute path beyond fprefix, with '/' added for directories.
        File prefixFile = new File(fprefix);
        if (!(prefixFile.exists()) || (!prefixFile.isDirectory())) break name;
        // file exists
        File[] subFile = prefixFile.listFiles();
        if (subFile == null) break name;
        for (int i = 0; i < subFile.length; i++) {
          String fileName = subFile[i].getAbsolutePath().replace('\\','/');
          if (subFile[i].isDirectory()) fileName += "/";
          UrlCandidate sAc = new UrlCandidate(path + fileName.substring(fprefix.length()));
          candidates.add(sAc);
        }
        break name;
      }
      // manage folder path
      PathParts pParts = PathUtils.splitOnSeparator(fprefix,"/",true);

      // Otherwise the parent directory is listed, keeping children whose absolute path starts with
      // fprefix. When there is no head, "/" is listed.
      File prefixFile = pParts.parent == null ? new File("/") : new File(pParts.parent + "/");
      if (!(prefixFile.exists()) || (!prefixFile.isDirectory())) break name;
      // file exists
      File[] subFile = prefixFile.listFiles();
      if (subFile == null) break name;
      for (int i = 0; i < subFile.length; i++) {
        String fileName = subFile[i].getAbsolutePath().replace('\\','/');
        if (fileName.startsWith(fprefix)) {
          if (subFile[i].isDirectory()) fileName += "/";
          UrlCandidate sAc = new UrlCandidate(path + fileName.substring(fprefix.length()));
          candidates.add(sAc);
        }
      }
    }
    return;
  }

  /**
   * Add possible completions for service commands.
   *
   *@param  name        command name
   *@param  path        current path
   *@param  last        last full option
   *@param  optionLast  last option
   *@param  candidates  list of completion candidates
   *@param  commands    command registry
   */
  private static void addXmlCandidates(String name, String path, String last, String optionLast, List candidates, CompletionRoot commands) {
    // An empty optionLast counts as no option.
    if (optionLast != null && optionLast.length() == 0) optionLast = null;
    CommandNode node = commands.require(name);

    // Only service commands have a definition to complete from.
    if (!(node instanceof ServiceCommand)) return;
    ServiceCommand snode = (ServiceCommand)node;
    String tree = path.substring(name.length());
    
    Stack sUp = new Stack();
    boolean inOption = false;
    String inTerm = null;
    // Each ':' starts a term, '<' descends into the current term and '>' returns, while a space
    // ends the term but keeps inTerm. For example, "svc :a<:b " leaves sUp ["a"] and inTerm "b". A
    // '<' without a term, or an unmatched '>', gives no candidates.
    for (int k = 0; k < tree.length(); k++) {
      char c = tree.charAt(k);
      switch (c) {
        case ':':
          inOption = true;
          inTerm = null;
          break;
        case '<':
          if (inTerm == null) return;
          else {
            sUp.push(inTerm);
            inTerm = null;
          }
          break;
        case '>':
          if (sUp.isEmpty()) return;
          else sUp.pop();
          break;
        case ' ':
          inOption = false;
          break;
        default:
          if (inOption) {
            if (inTerm == null) inTerm = "" + c;
            else inTerm = inTerm + c;
          }
      }
    }

    ServiceDescription sDesc = snode.getDefinition();
    XmlElement xReg = sDesc.definition;

    // Stack iterates bottom to top, so the definition is descended outermost first. An unknown
    // name or any error ends with no candidates.
    if (!(sUp.isEmpty())) {
      Iterator xit = sUp.iterator();
      while (xit.hasNext()) {
        String e = xit.next().toString();
        try {
          String aPath = "element[@name='" + e + "']";
          XmlElement daughter = xReg.resolvePath(aPath,false);
          xReg = daughter;
          if (xReg == null) return;
        } catch (Throwable t) { return; }
      }
    }

    // With no partial word, child elements are listed unless a term was just closed by a space. In
    // that case the term's attributes are offered, or its legal values when it has no attribute
    // list.
    if (last == null) {
      if (inTerm == null || (!path.endsWith(" ")))  {
        addElements( xReg,path,last,candidates);
      }
      if (inTerm!=null) {
        try {
          String aPath = "element[@name='" + inTerm + "']";
          XmlElement daughter = xReg.resolvePath(aPath,false);
          if (daughter != null) {
            if (!(addAttributes(daughter,path,last,optionLast,candidates))) {
              addValues(daughter,path,last,candidates);
            }
          }
        } catch (Throwable t) { return; }
      }
      else {
        // :in and :out are offered only at top level, outside any <...> nesting.
        if (sUp.isEmpty()) {
          if (sDesc.hasInputArgs()) {
            candidates.add(new OptionCandidate(":in","URL to input data",
              path + ":in",null,sDesc.inMin,sDesc.inMax,null));
          }
          if (sDesc.hasOutputArgs()) {
            candidates.add(new OptionCandidate(":out","URL to output data",
              path + ":out",null,sDesc.outMin,sDesc.outMax,null));
          }
          return;
        }
      }
    }
    else {
      // A partial ':' word completes element names. At top level it also completes :in/:out when
      // they start with it.
      if (last.charAt(0) == ':') {
        if (!path.endsWith(" ")) {
          addElements(xReg,path,last,candidates);
    
          if (sUp.isEmpty()) {
            if (sDesc.hasInputArgs() && ":in".startsWith(last)) {
              candidates.add(new OptionCandidate(":in","URL to input data",
                path + ":in".substring(last.length()),null,sDesc.inMin,
                sDesc.inMax,null));
            }
            if (sDesc.hasOutputArgs() && ":out".startsWith(last)) {
              candidates.add(new OptionCandidate(":out","URL to output data",
                path + ":out".substring(last.length()),null,sDesc.outMin,
                sDesc.outMax,null));
            }
          }
        }
      }
      else if (last.charAt(0) == '-') {
        // A partial '-' word completes attribute names of the current term.
        if (!path.endsWith(" ")) {
          if (inTerm != null) {
            try {
              String aPath = "element[@name='" + inTerm +"']";
              XmlElement daughter = xReg.resolvePath(aPath,false);
              if (daughter != null) {
                addAttributes(daughter,path,last,optionLast,candidates);
              }
            } catch (Throwable t) { return; }
          }
        }
      }
      else if ((optionLast != null) && (optionLast.charAt(0) == ':')) {
        // After an element option, the partial word completes that element's legal values.
        if (!path.endsWith(" ")) {
          if (inTerm != null) {
            try {
              String aPath = "element[@name='" + inTerm + "']";
              XmlElement daughter = xReg.resolvePath(aPath,false);
              if (daughter != null) {
                addValues(daughter,path,last,candidates);
              }
            } catch (Throwable t) { return; }
          }
        }
      }
      else if ((optionLast != null) && (optionLast.charAt(0) == '-')) {
        // After an attribute option, the partial word completes attribute values.
        if (!path.endsWith(" ")) {
          if (inTerm != null) {
            try {
              String aPath = "element[@name='" + inTerm + "']";
              XmlElement daughter = xReg.resolvePath(aPath,false);
              if (daughter != null) {
                addAttributes(daughter,path,last,optionLast,candidates);
              }
            } catch (Throwable t) { return; }
          }
        }
      }
    }
  }

  /**
   * Add all possible child element's to the collection.
   *
   *@param  xreg  current xml context
   *@param  path  current path
   *@param  last  last full option
   *@param  candidates  list of completion candidates
   */
  private static void addElements(XmlElement xreg, String path, String last, List candidates) {
    // ref is last without its leading ':'. A bare ":" or no word lists every element, and the ':'
    // is added only when none was typed. Occurrence bounds default to 1 and Integer.MAX_VALUE, and
    // any error yields no candidates.
    String ref = null;
    if (last == null) ref = null;
    else {
      ref =  last.substring(1);
      if (ref.length() == 0) ref = null;
    }

    try {
      Collection list = xreg.selectNodes("element");
      if (list == null) return;

      Iterator ls = list.iterator();
      while (ls.hasNext()) {
        XmlElement itelem = (XmlElement)ls.next();
        String itname = itelem.selectText("@name");
        String candi = null;
        if (ref == null) {
          if (last == null) candi = path + ':' + itname;
          else candi = path + itname;
        }
        else {
          if (!itname.startsWith(ref)) continue;
          candi = path + itname.substring(ref.length());
        }
        if (candi != null) {
          candidates.add(new OptionCandidate(':' + itname,
            itelem.selectText("description"),
            candi,itelem.selectText("@type"),
            itelem.selectInt("@min-occurs",1),
            itelem.selectInt("@max-occurs",Integer.MAX_VALUE),
            itelem.selectValues("restriction/value")));
        }
      }
      return;
    } catch (Throwable t) { return; }
  }

  /**
   * Add attributes matching the last option to the collection.
   *
   *@param  xreg  current xml context
   *@param  path  current path
   *@param  last  last full option
   *@param  optionLast  last option
   *@param  candidates  list of completion candidates
   */
  private static boolean addAttributes(XmlElement xreg, String path, String last, String optionLast, List candidates) {
    // Name mode completes "-name" words, and value mode lists legal values filtered by last.
    // Returns false only when the element has no attribute list or an error occurs, which lets the
    // caller fall back to element values.
    String ref = null;
    boolean value = false;

    if (last == null) {
      if (optionLast != null && optionLast.charAt(0) == '-') {
        ref = optionLast.substring(1);
        value = true;
      }
    }
    else {
      if (last.charAt(0) == '-') {
        ref = last.substring(1);
        if (ref.length() == 0) ref = null;
      }
      else {
        ref =  optionLast.substring(1);
        value = true;
      }
    }

    try {
      Collection list = xreg.selectNodes("attribute");
      if (list == null) return false;

      Iterator ls = list.iterator();
      while (ls.hasNext()) {
        XmlElement itelem = (XmlElement)ls.next();
        String itname = itelem.selectText("@name");
        String candi = null;

        // add to completion list
        if (!value) {
          if (ref == null) {
            if (last == null) candi = path + '-' + itname;
            else candi = path + itname;
          }
          else {
            if (!itname.startsWith(ref)) continue;
            candi = path + itname.substring(ref.length());
          }
          if (candi != null) {
            // maxOccurs 0 makes the printed bound show no count.
            candidates.add(new OptionCandidate('-' + itname,
              itelem.selectText("description"),
              candi,itelem.selectText("@type"),
              itelem.selectInt("@min-occurs",1),
              0,itelem.selectValues("restriction/value")));
          }
          continue;
        }

        // add to value list: only the named attribute's values
        if (!itname.equals(ref)) continue;
        Collection values = itelem.selectValues("restriction/value");
        if (values == null) continue;
        Iterator vIt = values.iterator();
        while (vIt.hasNext()) {
          String vString = (String)vIt.next();
          if (last == null) {
            ValueCandidate vCandi = new ValueCandidate(path + vString,vString);
            candidates.add(vCandi);
          }
          else {
            if (!vString.startsWith(last)) continue;
            ValueCandidate vCandi = new ValueCandidate(path +
              vString.substring(last.length()),vString);
            candidates.add(vCandi);
          }
        }
      }
      return true;
    } catch (Throwable t) { return false; }
  }

  /**
   * Add values matching the last attribute to the collection.
   *
   *@param  xreg  current xml context
   *@param  path  current path
   *@param  last  last full attribute
   *@param  candidates  list of completion candidates
   */
  private static boolean addValues(XmlElement xreg, String path, String last, List candidates) {
    // Returns true even when there are no legal values, and false only on an error.
    try {
      Collection values = xreg.selectValues("restriction/value");
      if (values == null) return true;

      Iterator vIt = values.iterator();
      while (vIt.hasNext()) {
        String vString = (String)vIt.next();
        if (last == null) {
          ValueCandidate vCandi = new ValueCandidate(path + vString,vString);
          candidates.add(vCandi);
        }
        else {
          if (!vString.startsWith(last)) continue;
          ValueCandidate vCandi = new ValueCandidate(path +
            vString.substring(last.length()),vString);
          candidates.add(vCandi);
        }
      }
      return true;
    } catch (Throwable t) { return false; }
  }
}
