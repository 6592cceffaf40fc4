package com.ibm.java.diagnostics.common.datamodel.impl.strings;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * TextReplacer will look for the key strings in a larger string and replace the key with the
 * appropriate value.@see #replaceText(String)<P>It is designed to deal with large numbers of possible
 * replacement keys, and efficiently parse a string for each of the keys in turn.<P>
 * ==> Replacement keys can only contain values 0->255
 * @see #HIGHEST_REPLACE_CHAR
 */
public class TextReplacer {
    private ReplacerNode root;

    public static final int HIGHEST_REPLACE_CHAR = 255;

    private static final byte NO_MATCH = (byte)0;
    private static final byte PARTIAL_MATCH = (byte)1;
    private Vector<String> matchTable;


    /**
     * Constructs the TextReplacer class.
     * @param props the list of key,value StringPairs that will be used for replacing values.
     * the number of replacement strings == table length
     */
    public TextReplacer(StringPair[] props) {
        matchTable = new Vector<String>();
        // Each action slot is a byte holding a match index offset by 2, which limits how many
        // replacement values fit.
        if (props.length >= 128) {
            throw new Error(Messages.getString("TextReplacer.can.only.replace.128.sequences")); //$NON-NLS-1$
        }

        root = new ReplacerNode(HIGHEST_REPLACE_CHAR);

        for (int i=0;i<props.length;i++) {
            growTable(props[i]);
        }
    }

    /**
     * Adds one key to the trie. Keys sharing a prefix share nodes, an empty key registers nothing,
     * and a repeated key overwrites the action, so its later value wins.
     */
    private void growTable(StringPair aPair) {

        int thisKeyLen = aPair.key.length();
        ReplacerNode currentNode = root;
        ReplacerNode lastNode;
        char thisChar;

        for (int i=0;i<thisKeyLen;i++) {
            thisChar = aPair.key.charAt(i);
            // Node tables have 256 slots, so a key character above 255 throws Error instead of
            // indexing past the table.
            if (thisChar > HIGHEST_REPLACE_CHAR) {
                String pattern = Messages.getString("TextReplacer.replace.value.too.high"); //$NON-NLS-1$
                String message = MessageFormat.format(pattern, HIGHEST_REPLACE_CHAR);

                throw new Error(message);
            }

            lastNode = currentNode;
            currentNode = currentNode.nextNode[thisChar];
            if (currentNode != null) {
                /* node already exists (entry exists to continue in node) */
                /* so we will continue on from this node, unless the key ends here */
                if (i == thisKeyLen-1) {
                    matchTable.addElement(aPair.value);
                    currentNode.endAction = (byte)(matchTable.size()+1);
                }
            } else if (i == thisKeyLen-1) {
                /* reached the end of the key, register the replace value */
                matchTable.addElement(aPair.value);
                // Stores size+1: the first value makes size 1, is stored as 2 and read back as
                // elementAt(0).
                lastNode.action[thisChar] = (byte)(matchTable.size()+1);
            } else {
                /* create the new node. */
                lastNode.nextNode[thisChar] = new ReplacerNode(HIGHEST_REPLACE_CHAR);
                /* a shorter key that ended here keeps its match on the new node */
                lastNode.nextNode[thisChar].endAction = lastNode.action[thisChar];
                /* set this node as the start of our match sequence (so if the match fails,
                   we can remember where to go back to... ) */
                lastNode.action[thisChar] = PARTIAL_MATCH;

                currentNode = lastNode.nextNode[thisChar];
            }

        }
    }


    public String replaceText(String target) {
        /*
          Starting from the start of the string, we attempt to continue the
          match that is specified in the current node.
          Characters outside ' '..'z' are dropped from the result.
        */

        int tlen = target.length();
        StringBuffer result = new StringBuffer(tlen);
        int startbuf = -1;
        // The longest key matched so far inside a partial match, and where it ended.
        byte lastMatch = NO_MATCH;
        int lastMatchEnd = -1;
        ReplacerNode currentNode = root;
        char mischar;
        byte ano;

        for (int i=0;i<tlen;i++) {
            mischar = target.charAt(i);

            if (mischar < ' ' || mischar > 'z') {
                continue;
            }

            ano = NO_MATCH;
            if (mischar <= HIGHEST_REPLACE_CHAR) {
                ano = currentNode.action[mischar];
            }

            switch(ano) {
            case NO_MATCH:
                if (startbuf == -1) {
                    result.append(mischar);
                } else if (lastMatch != NO_MATCH) {
                    // A shorter key was matched on the way: replace it and resume after it.
                    result.append(matchTable.elementAt(lastMatch-2));
                    currentNode = root;
                    i = lastMatchEnd;
                    startbuf = -1;
                    lastMatch = NO_MATCH;
                } else {
                    result.append(target.charAt(startbuf));
                    currentNode = root;
                    // Backtrack: the first character of the failed attempt is emitted unchanged
                    // and scanning restarts one past it after i++. With key "abc", input "abd"
                    // gives "a", then resumes at "b".
                    i = startbuf;
                    startbuf = -1;
                }
                break;
            case PARTIAL_MATCH:
                if (startbuf == -1) {
                    startbuf = i;
                }
                currentNode = currentNode.nextNode[mischar];
                if (currentNode.endAction != NO_MATCH) {
                    lastMatch = currentNode.endAction;
                    lastMatchEnd = i;
                }
                break;
            default: /* full match */
                // Removes the offset of 2 applied in growTable.
                result.append(matchTable.elementAt(ano-2));
                startbuf = -1;
                lastMatch = NO_MATCH;
                currentNode = root;
                break;
            }
        }
        /* an unfinished match at the end of the input is not a match, though a shorter key in it is */
        if (startbuf != -1 && lastMatch != NO_MATCH) {
            result.append(matchTable.elementAt(lastMatch-2));
            result.append(replaceText(target.substring(lastMatchEnd + 1)));
        } else if (startbuf != -1) {
            // With key "abc", input "xab" gives "x", then "a", then replaceText("b").
            result.append(target.charAt(startbuf));
            result.append(replaceText(target.substring(startbuf + 1)));
        }
        return result.toString();
    }

}
