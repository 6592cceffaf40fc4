package com.ibm.java.diagnostics.visualizer.gui.editors.bigfile;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;

/**
 * Implementation of StyledTextContent that attempts to minimize the
 * amount of backing store used in memory.  Only the current line (the one
 * being read) is kept; other lines are read again from the source on demand.
 */
public class BigFileContent implements StyledTextContent
{
   /**
    * Offsets assume every line, including the last, is followed by this separator, whatever
    * delimiter the file itself uses.
    */
   private static final String NEWLINE = System.getProperty("line.separator");
   /**
    * The separator's byte count in the default charset is used as its character count: 2 for
    * "\r\n", 1 for "\n".
    */
   private final static int newLineChars = NEWLINE.getBytes().length;
   private Source source;
   private BufferedReader reader;
   private int lineCount;
   private int charCount;
   /**
    * Cursor rule: line holds line number currentLineIndex, which starts at character offset
    * offset, and reader sits just after it. Once the reader is exhausted, line is null.
    */
   private int currentLineIndex;
   private int offset;
   private String line;
   private final String className = getClass().getName(); 
   private static final int UNSET = -1;

   private static final Logger TRACE = LogFactory.getTrace(BigFileContent.class);

   /**
    * Ctor
    * 
    * @param source
    *           GCsource for this bigFileeditor
    */
   public BigFileContent(Source source)
   {
      super();
      this.source = source;
      try
      {
         // Reading the first line sets up the cursor at line 0, offset 0. If the source cannot be
         // opened or read, line stays null.
         reader = source.getSafeBufferedStreamReader();
         line = reader.readLine();
      }
      catch (GCAndMemoryVisualizerException e) {TRACE.warning(e.toString());}
      catch (IOException e) {TRACE.warning(e.toString());}
      // Both counts are worked out on first request and again whenever the source reports a
      // change.
      lineCount = UNSET;
      charCount = UNSET;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#addTextChangeListener(org.eclipse.swt.custom.TextChangeListener)
    */
   public void addTextChangeListener(TextChangeListener listener)
   {
      // This is a read-only implementation of StyledTextContent so the data
      // will not change, we do not track anyone that wants to listen.
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getCharCount()
    */
   public int getCharCount()
   {
      // A separate reader is used, so the shared cursor stays where it was. Each line adds its
      // length plus newLineChars, so lines "ab" and "c" with a one-character separator give
      // 2+1+1+1 = 5.
      if (charCount == UNSET || source.hasChangedSinceLastGet())
      {
         charCount = 0;
         lineCount = 1;
         try
         {
            BufferedReader reader = source.getSafeBufferedStreamReader();
            String line = reader.readLine();
            while (line != null)
            {
               lineCount++;
               charCount += newLineChars;
               charCount += line.length();
               line = reader.readLine();
            }
         }
         catch (IOException e)
         {
            TRACE.log(Level.WARNING,getClass().getName(),e);
         }
         catch (GCAndMemoryVisualizerException ve)
         {
            TRACE.log(Level.WARNING,getClass().getName(),ve);
         }
      }
      return charCount;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getLine(int)
    */
   public String getLine(int lineIndex)
   {
      try
      {
         //check if we need to reset our buffered reader.
         if (lineIndex < currentLineIndex) 
         {
            // The reader only moves forward, so going back means reopening the source and reading
            // again from line 0.
            resetReader();
         }
         // We will already have the count of lines so we should never
         // be asked for a line that isnt there.
         while (line != null && currentLineIndex < lineIndex)
         {
            readLine();
         }
      }
      catch (IOException e)
      {
         TRACE.log(Level.WARNING,getClass().getName(),e);
      }
      catch (GCAndMemoryVisualizerException ve)
      {
         TRACE.log(Level.WARNING,getClass().getName(),ve);
      }
      // Asking past the last line returns an empty string, not null. This includes the trailing
      // empty line counted by getLineCount.
      if (line == null)
      {
         // We read beyond all of the lines, might not be thread safe
         // so protect against this.
         return "";
      }      
      return line;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getLineAtOffset(int)
    */
   public int getLineAtOffset(int targetOffset)
   {
      int desiredLine = currentLineIndex;         

      try
      {
         //check if we need to reset our buffered reader.
         if (targetOffset < offset) 
         {
            resetReader();
         }    	    	 
         desiredLine = currentLineIndex;         

         while (line != null && offset < targetOffset)
         {    	 
            readLine();
         }    	    	     	    	 
      } 
      catch (IOException e)
      {
         TRACE.log(Level.WARNING,getClass().getName(),e);
      }
      catch (GCAndMemoryVisualizerException ve)
      {
         TRACE.log(Level.WARNING,getClass().getName(),ve);
      }

      // If the walk overshot, the target lies inside the previous line. Lines "abc" and "de" with
      // a one-character separator start at 0 and 4. A target of 2 stops at line 1, offset 4, so
      // line 0 is returned.
      if (offset <= targetOffset)
      {
         desiredLine = currentLineIndex;
      }
      else
      {
         desiredLine = currentLineIndex-1;
      }
      return desiredLine;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getLineCount()
    */
   public int getLineCount()
   {
      if (lineCount == UNSET || source.hasChangedSinceLastGet())
      {
         lineCount = 1;
         try
         {

            // Counting reads to the end and leaves the cursor past the last line. The next getLine
            // or offset lookup then reopens the reader.
            resetReader();
            while (line != null) {
               readLine();
            }            	       
         }
         catch (IOException e)
         {
            TRACE.log(Level.WARNING,getClass().getName(),e);
         }
         catch (GCAndMemoryVisualizerException ve)
         {
            TRACE.log(Level.WARNING,getClass().getName(),ve);
         }

         // We know how many lines the file has
         lineCount = currentLineIndex;
         // One more than the lines read, because every line counts as followed by a delimiter,
         // leaving an empty final line. A three-line file reports 4.
         lineCount++;
      }
      return lineCount;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getLineDelimiter()
    */
   public String getLineDelimiter()
   {
      return NEWLINE;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getOffsetAtLine(int)
    */
   public int getOffsetAtLine(int lineIndex)
   {
      try
      {
         //check if we need to reset our buffered reader.
         if (lineIndex < currentLineIndex) 
         {
            resetReader(); 			

         }    	  	  

         // The offset value is automatically updated in the readLine method
         // so we don't need to keep track of it here.
         while (line != null && currentLineIndex < lineIndex)
         {
            // For an index past the last line, this ends at the offset just after the final
            // delimiter, the same total that getCharCount adds up.
            readLine();
         }
      }
      catch (IOException e)
      {
         TRACE.log(Level.WARNING,getClass().getName(),e);
      }
      catch (GCAndMemoryVisualizerException ve)
      {
         TRACE.log(Level.WARNING,getClass().getName(),ve);
      }

      return offset;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#getTextRange(int, int)
    */
   public String getTextRange(int newStart, int length)
   {
      if (length ==0) {
         return "";
      }
      StringBuffer range = new StringBuffer();
      try
      {
         //check if we need to reset our buffered reader.
         if (newStart < offset) 
         {
            resetReader();
         }         
		 //offset says what's the start offset of current 'line'
         //length of line is the length of 'line'
         //the last character of this line is offset+length-1
         //
         //The last read offset +1 is offset + line.length()+newLineChars
         int lastReadChar = offset + line.length() + newLineChars;
         
         while (line != null && newStart > lastReadChar)
         {
            readLine();
            //read next line if it is not null.
            if (line != null) {
            	lastReadChar = offset + line.length() + newLineChars;
            }
         }
         
         // The start lies within the current line, so take its remainder first.
         if (newStart >= offset) {
        	
            String previousLine = line + NEWLINE;
        	
            // Current line "hello" at offset 10 with newStart 12 gives "llo" followed by the
            // separator.
            range.append(previousLine.substring(newStart-offset));

            readLine(); //next line.
         }
         
         // Whole lines are appended until at least length characters are collected. The cut below
         // may end the result mid-line or mid-delimiter.
         while (line != null && range.length() < length)
         {
            range.append(line);            
            range.append(NEWLINE);
         
            //Move to the next line, don't care new lastReadChar after we read
            //line.         
            readLine();            
         }
      }
      catch (IOException e)
      {
         TRACE.log(Level.WARNING,getClass().getName(),e);
      }
      catch (GCAndMemoryVisualizerException ve)
      {
         TRACE.log(Level.WARNING,getClass().getName(),ve);
      }

      // Do a substring with length.. This will ensure that we return no more
      // than the requested length.
      int lengthToReturn = Math.min(range.length(), length);
      String retStr = range.toString().substring(0, lengthToReturn);
      return retStr;
   } 
   

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#removeTextChangeListener
    * (org.eclipse.swt.custom.TextChangeListener)
    */
   public void removeTextChangeListener(TextChangeListener listener)
   {
      // This is a read only implementation of StyledTextContent so the data
      // will never change, we don't support listeners.
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#replaceTextRange(int, int,
    * java.lang.String)
    */
   public void replaceTextRange(int start, int replaceLength, String text)
   {
      // This is a read only implementation of StyledTextContent so the data
      // will never change.
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.custom.StyledTextContent#setText(java.lang.String)
    */
   public void setText(String text)
   {
      // This is a read only implementation of StyledTextContent so the data
      // will never change.
   }
   
   /* (non-Javadoc)
    * Reset the reader back to the start of the input
    */
    private void resetReader() throws IOException, GCAndMemoryVisualizerException {
      offset = 0;
      currentLineIndex = 0;

      //close existing reader prior to getting a new one
      if (reader != null) {
         reader.close();
      }

      reader = source.getSafeBufferedStreamReader();
      line = reader.readLine();
   }
   
   private void readLine() throws IOException {
      offset += line.length();
      offset += newLineChars;
      currentLineIndex++;
      line = reader.readLine();
   }

   /* (non-Javadoc)
    * Currently all documents support the find action.  This is simple enough
    * code that will work for all documents so we might as well always return true here.
    */
    public boolean canPerformFind() {
      return true;
	}
    
	/**
	 * Searches from the start of the line holding widgetOffset and wraps around the file, checking
	 * at most getLineCount() lines. Returns the match's absolute offset, or -1. caseSensitive is
	 * not consulted. Only the first occurrence in each line is tested, and only spaces and tabs
	 * count as word boundaries.
	 */
	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
	   	int startLine = getLineAtOffset(widgetOffset);
	   	int offset = widgetOffset;	   	
	   	boolean found = false;
	   	int lineNumber = startLine;	   	
	   	int linesChecked = 0;
	   	
	   	while (!found && linesChecked < getLineCount()) {
	   		String line = getLine(lineNumber);
	   		if (line != null) {
	   			int index = line.indexOf(findString); // matching is always case sensitive
	   			if (index > -1) {
	   				found = true;
	   				offset = getOffsetAtLine(lineNumber)+index;
	   				if (wholeWord && index > 0) {
	   					char charBefore = line.charAt(index-1);
	   					if (charBefore != ' ' && charBefore != '\t') {
	   						found = false;
	   					}
	   					if (index+findString.length() < line.length()) {
		   					char charAfter = line.charAt(index+findString.length());
		   					if (charAfter != ' ' && charAfter != '\t') {
		   						found = false;
		   					}	   						
	   					}
	   				}	   				
	   			}
	   			if (searchForward) {
	   				lineNumber = (lineNumber+1) % getLineCount();
	   			} else {
	   				// Adding the count first keeps the result non-negative, because % keeps the
	   				// dividend's sign. With 5 lines, stepping back from line 0 gives (5+0-1)%5 =
	   				// 4.
	   				lineNumber = ((getLineCount()+lineNumber)-1) % getLineCount();
	   			}
	   		}
	   		linesChecked++;
	   	}
	   	if (!found) {
	   		offset = -1;
	   	}
     	return offset;	
	}   
}
