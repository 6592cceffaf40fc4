/*
 * SAX handler that reads an XML analysis config into fields used by analyzers and commands. The
 * root element must be <config>, and its optional max-objects, max-leaks and max-depth attributes
 * set the limits. Every later element must be leak, class, system-class or system-class-loader.
 * Each of these becomes an ObjectMatcher that selects by exact name, by a regular expression over
 * the whole name, or by address. The Heap.Config setters overwrite the same fields, and
 * isSystemClassLoader tests an object's class against the system-class-loader matchers.
 */
package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ConfigImpl extends DefaultHandler implements Heap.Config {

  /**
   * This stays false until the first element arrives, so only the first startElement call is
   * treated as the root. Nesting of later elements is not checked.
   */
  private boolean started;
  Locator locator;
  int maxObjects, maxLeaks, maxDepth;
  List<Leak> leaks = new ArrayList<Leak>();
  ObjectMatcherList systemClasses = new ObjectMatcherList();
  ObjectMatcherList systemClassLoaders = new ObjectMatcherList();
  List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
  boolean showOnlyStopped;

  @Override public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }
  
  @Override
  public boolean isSystemClassLoader(Heap heap, int index) {
    // The matchers receive both the class name and the class address, so name matchers and address
    // matchers can both apply.
    long classAddress = heap.objectClassAddress(index);
    String className = heap.className(heap.classIndex(classAddress));
    return systemClassLoaders.matches(className, classAddress);
  }

  @Override
  public boolean getShowOnlyStopped() {
    return showOnlyStopped;
  }

  @Override
  public void setShowOnlyStopped(boolean showOnlyStopped) {
    this.showOnlyStopped = showOnlyStopped;
  }

  @Override
  public void setMaxObjects(int maxObjects) {
    this.maxObjects = maxObjects;
  }

  @Override
  public void setMaxLeaks(int maxLeaks) {
    this.maxLeaks = maxLeaks;
  }

  @Override
  public void setMaxDepth(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  /**
   * Any unparsable value returns -1, so a malformed limit attribute sets that limit to -1 instead
   * of failing the parse.
   */
  private static int parseInt(String s) {
    try {
      return Integer.parseInt(s);
    }
    catch(Exception e) {
      return -1;
    }
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if(!started) {
      if(!qName.equals("config")) throw new SAXException("expected <config>");
      String value = attributes.getValue("max-objects");
      if(value != null) maxObjects = parseInt(value);
      value = attributes.getValue("max-leaks");
      if(value != null) maxLeaks = parseInt(value);
      value = attributes.getValue("max-depth");
      if(value != null) maxDepth = parseInt(value);
      started = true;
    }
    else {
      if(qName.equals("leak")) {
        // The leak matcher reads object-name, match-object-name or object-address. The separate
        // name attribute is the leak's label and may be null.
        leaks.add(new Leak(attributes.getValue("name"), createObjectMatcher("leak", "object-", attributes)));
      }
      else if(qName.equals("class")) {
        // A class element needs super-name as well as a matcher, and the parse aborts without it.
        ObjectMatcher matcher = createObjectMatcher(qName, "", attributes);
        String superName = attributes.getValue("super-name");
        if(superName != null) {
          classInfos.add(new ClassInfo(matcher, superName));
        }
        else {
          throw new SAXException("expected super for <class>");
        }
      }
      else if(qName.equals("system-class")) {
        systemClasses.add(createObjectMatcher(qName, "", attributes));
      }
      else if(qName.equals("system-class-loader")) {
        // The system-class-loader matcher reads class-name, match-class-name or class-address.
        systemClassLoaders.add(createObjectMatcher(qName, "class-", attributes));
      }
      else {
        throw new SAXException("unexpected element " + qName);
      }
    }
  }

  /**
   * Attributes are checked in a fixed order: prefix+"name" for an exact match, then
   * "match-"+prefix+"name" for a regex, then prefix+"address", which must start with "0x". The
   * first one present wins, so a leak with both object-name and object-address matches by name
   * only. If none is present, a SAXException names all three.
   */
  private ObjectMatcher createObjectMatcher(String qName, String prefix, Attributes attributes) throws SAXException {
    String name = attributes.getValue(prefix + "name");
    if(name != null) {
      return new ExactObjectMatcher(name);
    }
    String match = attributes.getValue("match-" + prefix + "name");
    if(match != null) {
      return new PatternObjectMatcher(Pattern.compile(match));
    }
    String address = attributes.getValue(prefix + "address");
    if(address != null) {
      if(!address.startsWith("0x")) {
        throw new SAXException("invalid address for " + prefix + "address");
      }
      return new AddressObjectMatcher(Util.parseAddress(address.substring(2)));
    }
    throw new SAXException("expected match-" + prefix + "name, " + prefix + "name, or " + prefix + "address for <" + qName + '>');
  }

  static class Leak {
    String name;
    ObjectMatcher matcher;
    
    Leak(String name, ObjectMatcher matcher) {
      this.name = name;
      this.matcher = matcher;
    }
  }

  private static class ExactObjectMatcher implements ObjectMatcher {
    private String name;

    ExactObjectMatcher(String name) {
      this.name = name;
    }

    @Override
    public boolean matches(String name, long address) {
      return this.name.equals(name);
    }
  }
  
  private static class PatternObjectMatcher implements ObjectMatcher {
    private Pattern pattern;

    PatternObjectMatcher(Pattern pattern) {
      this.pattern = pattern;
    }

    @Override
    public boolean matches(String name, long address) {
      // Pattern.matches requires the whole name to match, not just a substring.
      return pattern.matcher(name).matches();
    }
  }
  
  private static class AddressObjectMatcher implements ObjectMatcher {
    private long address;

    AddressObjectMatcher(long address) {
      this.address = address;
    }

    @Override
    public boolean matches(String name, long address) {
      // The name is ignored, and only the address is compared.
      if(this.address == address) return true;
      return false;
    }
  }
  
  static class ObjectMatcherList extends ArrayList<ObjectMatcher> {
    /**
     * Returns true if any matcher accepts, so an empty list matches nothing.
     */
    public boolean matches(String name, long address) {
      for(int i = 0, size = size(); i < size; i++) {
        if(get(i).matches(name, address)) return true;
      }
      return false;
    }
  }
  
  static interface ObjectMatcher {

    public boolean matches(String name, long address);
    
  }
  
  static class ClassInfo {
    
    ObjectMatcher matcher;
    String superName;
    /**
     * This starts at -1, and nothing in this class sets it.
     */
    int classIndex = -1;

    public ClassInfo(ObjectMatcher matcher, String superName) {
      this.matcher = matcher;
      this.superName = superName;
    }
    
  }
  
  
}
