/*
 * Compiles a textual path expression into a chain of step matchers and walks a Heap to list every
 * object path that satisfies it. The Parser tokenizes the string and matches quoted class-name
 * patterns against the heap's class names. It builds one PathElement per step: a root selector,
 * then child ('/') or parent ('../') steps, each of which may be negated, repeated with '*', made
 * exclusive with '+', or grouped in parentheses. PathIteratorImpl gets an ObjectIterator from each
 * element and drives them by backtracking. All of them write into its shared objects array, so
 * after each successful next() the current path is objects[0..depth()-1]. Limits on path depth and
 * on examined objects stop the walk and leave a message in error().
 */
package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ObjectPath {
    /**
     * Boolean.getBoolean is true only when the system property is set to "true"; each trace line
     * goes to System.err.
     */
    private static final boolean debugObjectPath = Boolean.getBoolean("com.ibm.ws.heapdump.ObjectPath.DEBUG");

    final Heap heap;
    final PathElement[] elements;

    /**
     * Parsing is eager, so class patterns are matched against this heap now, and a bad expression
     * fails here rather than during iteration.
     */
    public static ObjectPath parse(Heap heap, String string) throws ParseException {
        return new ObjectPath(heap, string);
    }

    private ObjectPath(Heap heap, String string) throws ParseException {
        this.heap = heap;
        this.elements = new Parser(string).parse();
    }

    /**
     * Each call returns an independent walk with fresh per-step iterators. maxDepth is capped at
     * 1048576 because it sizes the path array and the per-level arrays of every repeated step.
     */
    PathIterator iterator(int maxObjects, int maxDepth) {
        return new PathIteratorImpl(elements, maxObjects, Math.min(maxDepth, 1048576));
    }

    static class ParseException extends Exception {
        /**
         * The caller passes a 1-based position; Parser.error converts from the 0-based string
         * index, so an error at the first character reads "character 1: ...".
         */
        ParseException(String msg, int pos) {
            super(new StringBuilder().append("character ").append(pos).append(": ").append(msg).toString());
        }
    }

    /**
     * Single-use recursive-descent parser over one expression with one token of lookahead. pos is
     * the next unread character, tokenPos is where the last consumed token began and is used for
     * error positions, and tokenString holds the text of the last quoted name.
     */
    private class Parser {
        private final String string;
        private final int length;
        private int pos;

        private int tokenPos;
        private String tokenString;

        /**
         * Set by readElement when a '*' repetition is followed by '+'. parse moves it into the
         * next step as a predicate to exclude, then clears it.
         */
        private Predicate elementGreedyPred;

        Parser(String string) {
            this.string = string;
            this.length = string.length();
        }

        /**
         * Always throws. The declared return type lets callers write "throw error(...)", so the
         * compiler sees that control ends there.
         */
        private ParseException error(String msg, int errorPos) throws ParseException {
            throw new ParseException(msg, errorPos + 1);
        }

        private ParseException error(String msg) throws ParseException {
            throw error(msg, tokenPos);
        }

        private void matchClass(String name, Set<Integer> classIndices) throws ParseException {
            if (name.length() == 0) {
                error("invalid class name");
            }

            StringBuilder sb = new StringBuilder();
            int pieceBegin = 0;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (!(Character.isJavaIdentifierPart(c) || c == '/')) {
                    if (c == '*') {
                        sb.append(Pattern.quote(name.substring(pieceBegin, i))).append(".*");
                        pieceBegin = i + 1;
                    } else {
                        error("invalid class name");
                    }
                }
            }
            // Quotes the tail after the last '*', or the whole name when there is no '*'.
            sb.append(Pattern.quote(name.substring(pieceBegin)));

            // nameEnd marks the end of the plain-name regex so that exactly that text is copied
            // into the second alternative; for "Foo" the result is \QFoo\E|\[+L\QFoo\E;.
            int nameEnd = sb.length();
            // Adds a second alternative so the pattern also matches names of the form "[...L...;",
            // built from the same pattern text.
            sb.append("|\\[+L").append(sb, 0, nameEnd).append(";");

            Pattern pattern = Pattern.compile(sb.toString());
            // The size is saved so the check below can tell whether this pattern matched any class
            // not already in the set.
            int startSize = classIndices.size();
            for (int classIndex = 0; classIndex < heap.classesSize(); classIndex++) {
                Matcher matcher = pattern.matcher(heap.className(classIndex));
                if (matcher.matches()) {
                    classIndices.add(classIndex);
                }
            }
            if (classIndices.size() == startSize) {
                throw error(new StringBuilder().append("no classes matching pattern: ").append(name).toString());
            }
        }

        /**
         * Grammar: a root element, then any number of steps, each an optional '+' followed by '/'
         * or '../' and an element. A '+' that does not follow a '*' repetition leaves
         * elementGreedyPred null and so has no effect.
         */
        public PathElement[] parse() throws ParseException {
            List<PathElement> elements = new ArrayList<>();

            // The first element is a root selector; it scans the whole heap and may not use '*'
            // repetition.
            elements.add(readElement(ELEMENT_ROOT, null));

            Predicate greedyPred = null;
            for (int token; (token = readToken()) != TOKEN_EOF; ) {
                // This '+' is the token readElement peeked after the previous element's '*'. Its
                // predicate goes to the next step only, so for 'A'/'B'*+/'C' the last step matches
                // objects of class C that do not match B.
                if (token == TOKEN_GREEDY) {
                    greedyPred = elementGreedyPred;
                    elementGreedyPred = null;
                    token = readToken();
                }

                int type;
                if (token == TOKEN_CHILD) {
                    type = ELEMENT_CHILD;
                } else if (token == TOKEN_PARENT) {
                    type = ELEMENT_PARENT;
                } else {
                    throw error("expected '/' or '../'");
                }

                elements.add(readElement(type, greedyPred));
                // Cleared so the exclusion applies only to the element just read.
                greedyPred = null;
            }

            PathElement[] result = new PathElement[elements.size()];
            elements.toArray(result);
            return result;
        }

        private int ELEMENT_ROOT = 0;
        private int ELEMENT_CHILD = 1;
        private int ELEMENT_PARENT = 2;

        /**
         * TOKEN_EOF also marks "nothing peeked" in peekToken, so peeking at end of input rescans
         * and keeps returning TOKEN_EOF.
         */
        private static final int TOKEN_EOF = 0;

        private static final int TOKEN_NAME = 1;
        private static final int TOKEN_CHILD = 2;
        private static final int TOKEN_PARENT = 3;
        private static final int TOKEN_ANY = 4;
        private static final int TOKEN_GREEDY = 5;
        private static final int TOKEN_LPAREN = 6;
        private static final int TOKEN_RPAREN = 7;
        private static final int TOKEN_OR = 8;
        private static final int TOKEN_NOT = 9;

        private int peekToken; // 0 if no peeked token
        private int peekTokenPos;

        /**
         * Reads one element: an optional '!', then a quoted class pattern, '*' for any object or a
         * parenthesized list, then an optional '*' repetition. A non-null greedyPred is excluded
         * from what this element matches. '!' is rejected before '*' and before a list that holds
         * full selectors, while "!('A'|'B')" negates the whole name list.
         */
        private PathElement readElement(int type, Predicate greedyPred) throws ParseException {
            boolean not;
            int notPos;
            // notPos keeps where the '!' stood, so an error about it points at the '!' and not at
            // a later token.
            if (peekToken() == TOKEN_NOT) {
                readToken();
                not = true;
                notPos = tokenPos;
            } else {
                not = false;
                notPos = 0;
            }

            int minDepth;
            int maxDepth;
            Predicate pred;
            switch (readToken()) {
            case TOKEN_NAME: {
                SortedSet<Integer> classIndicesSet = new TreeSet<>();
                matchClass(tokenString, classIndicesSet);
                pred = createObjectClassIndexPredicate(classIndicesSet, not);
                break;
            }
            case TOKEN_ANY: {
                if (not) throw error("unexpected '!*'");
                pred = AnyPredicate.INSTANCE;
                break;
            }
            // A list of plain names becomes one class-set predicate. When a token other than a
            // name appears where a name could start, the list switches to selector mode, and every
            // alternative becomes a full element joined in an OrElement. For example,
            // ('A'|'B'|!'C') gives two alternatives: A-or-B, then not-C.
            case TOKEN_LPAREN: {
                SortedSet<Integer> classIndicesSet = new TreeSet<>();
                List<PathElement> elements = null;
                for (;;) {
                    if (peekToken() != TOKEN_NAME) {
                        if (not) throw error("unexpected '!' for selector list", notPos);

                        elements = new ArrayList<>();
                        break;
                    }
                    readToken();
                    matchClass(tokenString, classIndicesSet);

                    if (peekToken() != TOKEN_OR) {
                        break;
                    }
                    readToken();
                }
                // In selector mode with no leading names the set is empty, and the predicate built
                // from it goes unused.
                pred = createObjectClassIndexPredicate(classIndicesSet, not);
                if (elements != null) {
                    // Names read before the first full selector form one alternative. The next
                    // token starts a full selector, and further alternatives follow each '|'.
                    if (!classIndicesSet.isEmpty()) {
                        elements.add(createPathElement(pred, type, 1, 1));
                    }
                    elements.add(readElement(type, null));
                    while (peekToken() == TOKEN_OR) {
                        readToken();
                        elements.add(readElement(type, null));
                    }

                    switch (readToken()) {
                    case TOKEN_RPAREN:
                        break;
                    default:
                        throw error("expected ')' after selector list");
                    }

                    // Returns before the repetition and exclusion handling below, so neither
                    // applies to the list as a whole; each alternative can carry its own '*'.
                    return new OrElement(elements);
                }

                // In name mode the ')' must follow the last name directly.
                if (readToken() != TOKEN_RPAREN) {
                    throw error("expected ')' after name list");
                }

                break; // repetition is handled below
            }
            default:
                throw error("expected object");
            }

            // A '*' here means repetition, not the any-object selector, because the object part
            // has already been read. Repetition allows zero or more hops, bounded only by the
            // iterator's depth cap.
            switch (peekToken()) {
            case TOKEN_ANY: {
                if (type == ELEMENT_ROOT) {
                    throw error("unexpected '*' repetition for root selector");
                }

                readToken();
                minDepth = 0;
                maxDepth = Integer.MAX_VALUE;

                // Records this element's own predicate, before any exclusion from an earlier '+'
                // is applied, so parse can pass it to the next step.
                if (peekToken() == TOKEN_GREEDY) {
                    elementGreedyPred = pred;
                }
                break;
            }
            default:
                minDepth = 1;
                maxDepth = 1;
                break;
            }

            if (greedyPred != null) {
                pred = AndPredicate.create(NotPredicate.create(greedyPred), pred);
            }

            return createPathElement(pred, type, minDepth, maxDepth);
        }

        /**
         * A single class uses a direct equality test. Any other count copies the set into an array
         * in ascending order, which the binary search in OrObjectClassIndexPredicate needs.
         */
        private Predicate createObjectClassIndexPredicate(SortedSet<Integer> classIndicesSet, boolean not) {
            Predicate pred;
            int numClassIndices = classIndicesSet.size();
            if (numClassIndices != 1) {
                int[] classIndices = new int[numClassIndices];
                int classIndicesIndex = 0;
                for (int classIndex : classIndicesSet) {
                    classIndices[classIndicesIndex++] = classIndex;
                }

                pred = new OrObjectClassIndexPredicate(classIndices);
            } else {
                pred = new ObjectClassIndexPredicate(classIndicesSet.first());
            }

            if (not) {
                pred = new NotPredicate(pred);
            }
            return pred;
        }

        /**
         * The root accepts only exactly one hop. A child or parent step with depth {1,1} uses the
         * single-hop element, and any other range uses the depth-first element.
         */
        private PathElement createPathElement(Predicate pred, int type, int minDepth, int maxDepth) throws ParseException {
            PathElement element;
            if (type == ELEMENT_ROOT) {
                if (minDepth != 1 || maxDepth != 1) {
                    throw error("unexpected repetition for root object selector");
                }
                element = new RootObjectElement(pred);
            } else if (type == ELEMENT_CHILD) {
                if (minDepth == 1 && maxDepth == 1) {
                    element = new ChildElement(pred);
                } else {
                    element = new DeepChildElement(pred, minDepth, maxDepth);
                }
            } else {
                if (minDepth == 1 && maxDepth == 1) {
                    element = new ParentElement(pred);
                } else {
                    element = new DeepParentElement(pred, minDepth, maxDepth);
                }
            }
            return element;
        }

        /**
         * Looks one token ahead without consuming it. tokenPos is restored so errors still point
         * at the last consumed token; the peeked token's start waits in peekTokenPos until
         * readToken consumes it.
         */
        private int peekToken() throws ParseException {
            if (peekToken == TOKEN_EOF) {
                int saveTokenPos = tokenPos;
                peekToken = readToken();
                peekTokenPos = tokenPos;
                tokenPos = saveTokenPos;
            }
            return peekToken;
        }

        /**
         * Skips whitespace and returns the next token, with tokenPos at its first character.
         * Single characters map straight to tokens, '.' must begin "../", and a quoted name runs
         * to the next copy of its opening quote, with no escapes.
         */
        private int readToken() throws ParseException {
            if (peekToken != TOKEN_EOF) {
                int token = peekToken;
                tokenPos = peekTokenPos;
                peekToken = TOKEN_EOF;
                return token;
            }

            if (pos == length) {
                return TOKEN_EOF;
            }

            tokenPos = pos;
            // c is reloaded from tokenPos after each skipped whitespace character, because
            // tokenPos follows pos while skipping.
            for (char c = string.charAt(tokenPos); ; c = string.charAt(tokenPos)) {
                if (Character.isWhitespace(c)) {
                    if (++pos == length) {
                        return TOKEN_EOF;
                    }
                    tokenPos = pos;
                    continue;
                }

                switch (c) {
                case '(': {
                    ++pos;
                    return TOKEN_LPAREN;
                }
                case ')': {
                    ++pos;
                    return TOKEN_RPAREN;
                }
                case '|': {
                    ++pos;
                    return TOKEN_OR;
                }
                case '/': {
                    ++pos;
                    return TOKEN_CHILD;
                }
                case '.': { // '../'
                    // Each test advances pos, and the last one also steps past '/', so on success
                    // pos sits just after "../". On failure the error points at the first '.'.
                    if ((++pos >= length) || (string.charAt(pos) != '.')
                        || (++pos >= length) || (string.charAt(pos++) != '/'))
                        throw error("expected '../'");
                    return TOKEN_PARENT;
                }
                case '!': {
                    ++pos;
                    return TOKEN_NOT;
                }
                case '*': {
                    ++pos;
                    return TOKEN_ANY;
                }
                case '+': {
                    ++pos;
                    return TOKEN_GREEDY;
                }
                case '"':
                case '\'': {
                    // begin is the first character inside the quotes, and the substring stops
                    // before the closing quote, so tokenString excludes both quotes. An empty name
                    // '' reaches matchClass and fails there.
                    int begin = ++pos;
                    for (;;) {
                        if (pos == length) throw error("expected end of object name", begin);
                        if (string.charAt(pos++) == c) break;
                    }
                    tokenString = string.substring(begin, pos - 1);
                    return TOKEN_NAME;
                }
                default:
                    throw error("expected token");
                }
            }
        }
    }

    /**
     * A compiled step. It builds a fresh ObjectIterator bound to one PathIteratorImpl, so separate
     * walks over the same ObjectPath share no iterator state.
     */
    private interface PathElement {
        ObjectIterator iterator(PathIteratorImpl pathIter);
    }

    private interface Predicate {
        boolean matches(Heap heap, int object);
    }

    private static class AnyPredicate implements Predicate {
        static final Predicate INSTANCE = new AnyPredicate();

        @Override
        public boolean matches(Heap heap, int object) {
            return true;
        }
    }

    private static class NotPredicate implements Predicate {
        private final Predicate pred;

        /**
         * Unwraps an existing negation instead of nesting it, so create(create(p)) returns p.
         */
        static Predicate create(Predicate pred) {
            if (pred instanceof NotPredicate) {
                return ((NotPredicate) pred).pred;
            }
            return new NotPredicate(pred);
        }

        private NotPredicate(Predicate pred) {
            this.pred = pred;
        }

        @Override
        public boolean matches(Heap heap, int object) {
            return !pred.matches(heap, object);
        }
    }

    private static class AndPredicate implements Predicate {
        private final Predicate pred1;
        private final Predicate pred2;

        /**
         * AnyPredicate.INSTANCE always matches, so it is the identity for AND and is dropped.
         */
        static Predicate create(Predicate pred1, Predicate pred2) {
            if (pred1 == AnyPredicate.INSTANCE) {
                return pred2;
            }
            if (pred2 == AnyPredicate.INSTANCE) {
                return pred1;
            }
            return new AndPredicate(pred1, pred2);
        }

        private AndPredicate(Predicate pred1, Predicate pred2) {
            this.pred1 = pred1;
            this.pred2 = pred2;
        }

        @Override
        public boolean matches(Heap heap, int object) {
            return pred1.matches(heap, object) && pred2.matches(heap, object);
        }
    }

    private static class ObjectClassIndexPredicate implements Predicate {
        private final int classIndex;

        ObjectClassIndexPredicate(int classIndex) {
            this.classIndex = classIndex;
        }

        @Override
        public boolean matches(Heap heap, int object) {
            return heap.objectClassIndex(object) == classIndex;
        }
    }

    /**
     * classIndices must be ascending for Arrays.binarySearch; createObjectClassIndexPredicate
     * builds it that way from a SortedSet.
     */
    private static class OrObjectClassIndexPredicate implements Predicate {
        private final int[] classIndices;

        OrObjectClassIndexPredicate(int[] classIndices) {
            this.classIndices = classIndices;
        }

        @Override
        public boolean matches(Heap heap, int object) {
            return Arrays.binarySearch(classIndices, heap.objectClassIndex(object)) >= 0;
        }
    }

    /**
     * Lists the candidates for one step. reset is called before the first next() with the path
     * index of the previous step's object, and each true from next() means this step has written
     * its object or objects into the shared path.
     */
    private interface ObjectIterator {
        void reset(int depth); // depth is parent depth
        boolean next();
    }

    /**
     * Runs the chain of step iterators by backtracking and owns the path they share. objectPos is
     * the index of the path's last object, -1 before any, and numObjects counts every examined
     * object against maxObjects. error stays null unless a limit stopped the walk.
     */
    private static class PathIteratorImpl implements PathIterator {
        final int maxObjects;
        final int maxDepth;

        final int[] objects;
        final ObjectIterator[] iterators;

        int objectPos = -1;

        int numObjects;
        boolean done;
        String error;

        PathIteratorImpl(PathElement[] elements, int maxObjects, int maxDepth) {
            this.maxObjects = maxObjects;
            this.maxDepth = maxDepth;

            // One slot more than maxDepth, since checkDepth fails only after an object has been
            // stored at index maxDepth.
            objects = new int[maxDepth + 1];
            iterators = new ObjectIterator[elements.length];
            for (int i = 0; i < elements.length; i++) {
                iterators[i] = elements[i].iterator(this);
            }
        }

        /**
         * On the first call step 0 is reset with -1 and the chain advances. A step that yields
         * resets the next step from the current path end, a step that runs out hands control back
         * to the one before it, and a yield by the last step returns true. Later calls resume at
         * the last step, and running out at step 0 sets done.
         */
        @Override
        public boolean next() {
            if (debugObjectPath) System.err.println(new StringBuilder().append("next: op=").append(objectPos).append(", d=").append(done).toString());

            if (objectPos == -1) {
                // done stops a finished walk from restarting at the root.
                if (done) {
                    return false;
                }

                int iterPos = 0;
                ObjectIterator iter = iterators[iterPos];
                if (debugObjectPath) System.err.println(new StringBuilder().append(" reset: op=").append(objectPos).append(", i=").append(iter).toString());
                iter.reset(objectPos);

                for (;;) {
                    if (debugObjectPath) System.err.println(new StringBuilder().append(" ").append(iterPos).append(": i=").append(iter).toString());

                    if (iter.next()) {
                        if (iterPos + 1 == iterators.length) {
                            if (debugObjectPath) System.err.println(" has next; yield");
                            return true;
                        }

                        iter = iterators[++iterPos];
                        if (debugObjectPath) System.err.println(new StringBuilder().append(" has next; reset: op=").append(objectPos).append(", i=").append(iter).toString());
                        iter.reset(objectPos);
                        continue;
                    }

                    if (iterPos == 0) {
                        if (debugObjectPath) System.err.println(" no next; done");
                        done = true;
                        return false;
                    }

                    iter = iterators[--iterPos];
                    if (debugObjectPath) System.err.println(" no next");
                }
            }

            // resume from the last iterator
            int iterPos = iterators.length - 1;
            ObjectIterator iter = iterators[iterPos];
            for (;;) {
                if (debugObjectPath) System.err.println(new StringBuilder().append(" ").append(iterPos).append(": i=").append(iter).toString());

                if (iter.next()) {
                    if (iterPos + 1 == iterators.length) {
                        if (debugObjectPath) System.err.println(" has next; yield");
                        return true;
                    }

                    iter = iterators[++iterPos];
                    if (debugObjectPath) System.err.println(new StringBuilder().append(" has next; reset: op=").append(objectPos).append(", i=").append(iter).toString());
                    iter.reset(objectPos);
                    continue;
                }

                if (iterPos == 0) {
                    if (debugObjectPath) System.err.println(" no next; done");
                    done = true;
                    return false;
                }

                iter = iterators[--iterPos];
                if (debugObjectPath) System.err.println(" no next");
            }
        }

        /**
         * Swaps every step for one that never yields, so the backtracking loop in next() unwinds
         * to step 0 and ends the walk. The message stays available through error().
         */
        private void setError(String error) {
            Arrays.fill(iterators, ErrorObjectIterator.INSTANCE);
            this.error = error;
        }

        @Override
        public String error() {
            return error;
        }

        /**
         * Fails once the path reaches index maxDepth, that is, when it holds maxDepth + 1 objects.
         */
        private boolean checkDepth() {
            if (objectPos == maxDepth) {
                setError(new StringBuilder().append("truncating at max depth ").append(maxDepth).toString());
                return false;
            }

            return true;
        }

        /**
         * Counts one examined object. The count is tested before it is incremented, so with
         * maxObjects 3 the first three calls pass and the fourth fails.
         */
        private boolean addObject() {
            if (numObjects++ >= maxObjects) {
                setError(new StringBuilder().append("truncating at max objects ").append(maxObjects).toString());
                return false;
            }

            return true;
        }

        /**
         * Used for references that were examined but did not match the step, so they also count
         * toward maxObjects.
         */
        boolean addObject(int object) {
            if (!addObject()) {
                objects[objectPos++] = object;
                return false;
            }

            return true;
        }

        /**
         * Writes object at index objectPos, which cuts any deeper entries from the path, then
         * applies both limits. The object is stored even when a limit fails.
         */
        boolean set(int objectPos, int object) {
            this.objectPos = objectPos;
            objects[objectPos] = object;
            if (checkDepth() && addObject()) {
                return true;
            }
            return false;
        }

        /**
         * Extends the path by one object; the depth-first steps use this.
         */
        boolean push(int object) {
            objects[++objectPos] = object;
            if (checkDepth() && addObject()) {
                return true;
            }
            return false;
        }

        /**
         * Only moves the end index; the slot keeps its old value until it is overwritten.
         */
        void pop() {
            --objectPos;
        }

        /**
         * objectPos is the index of the last object, so object(i) is valid for 0 <= i < depth().
         */
        @Override
        public int depth() {
            return objectPos + 1;
        }

        @Override
        public int object(int index) {
            return objects[index];
        }

        /**
         * Holds no state, so one shared instance can replace any step.
         */
        private static class ErrorObjectIterator implements ObjectIterator {
            static final ObjectIterator INSTANCE = new ErrorObjectIterator();

            @Override
            public void reset(int depth) { }

            @Override
            public boolean next() {
                return false;
            }
        };
    }

    /**
     * First step: yields every heap object that matches pred, in index order.
     */
    private class RootObjectElement implements PathElement {
        final Predicate pred;

        public RootObjectElement(Predicate pred) {
            this.pred = pred;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(super.toString()).append('[').append(pred).append(']').toString();
        }

        @Override
        public ObjectIterator iterator(PathIteratorImpl iter) {
            return new ObjectIterator() {
                private int objectPos;
                private int object;

                // PathIteratorImpl calls this with -1, so the root object goes to index 0, and
                // object starts at -1 so the first next() tests object 0.
                @Override
                public void reset(int objectPos) {
                    this.objectPos = objectPos + 1;
                    this.object = -1;
                }

                @Override
                public boolean next() {
                    for (;;) {
                        if (++object >= heap.size()) {
                            return false;
                        }

                        if (pred.matches(heap, object)) {
                            // A limit failure inside set returns false, which ends this step as if
                            // the heap were exhausted.
                            return iter.set(objectPos, object);
                        }
                    }
                }
            };
        }
    }

    /**
     * Single-hop step: yields each object in the parent object's reference range that matches
     * pred, in range order. ChildElement takes the heap's refs range and ParentElement its
     * parentRefs range.
     */
    private abstract class RelationElement implements PathElement {
        final Predicate pred;

        RelationElement(Predicate pred) {
            this.pred = pred;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(super.toString()).append('[').append(pred).append(']').toString();
        }

        abstract int refsBegin(int object);
        abstract int refsEnd(int object);
        abstract int ref(int ref);

        @Override
        public ObjectIterator iterator(PathIteratorImpl iter) {
            return new ObjectIterator() {
                private int objectPos;
                private int ref;
                private int refsEnd;

                // The parameter is the parent's index, and the match goes in the slot after it.
                // The range is fixed here, so next() walks it without reading the parent again.
                @Override
                public void reset(int objectPos) {
                    this.objectPos = objectPos + 1;
                    this.ref = refsBegin(iter.object(objectPos));
                    this.refsEnd = RelationElement.this.refsEnd(iter.object(objectPos));
                }

                @Override
                public boolean next() {
                    for (;;) {
                        if (ref >= refsEnd) {
                            return false;
                        }

                        int refObject = ref(ref++);
                        if (pred.matches(heap, refObject)) {
                            return iter.set(objectPos, refObject);
                        }

                        // A non-matching reference is not stored but still counts toward
                        // maxObjects; reaching the limit ends the step.
                        if (!iter.addObject(refObject)) {
                            return false;
                        }
                    }
                }
            };
        }
    }

    private class ChildElement extends RelationElement {
        ChildElement(Predicate pred) {
            super(pred);
        }

        /**
         * Starts one past heap.refsBegin, so the first entry of an object's reference range is
         * never offered as a child.
         */
        @Override
        int refsBegin(int object) {
            return heap.refsBegin(object) + 1;
        }

        @Override
        int refsEnd(int object) {
            return heap.refsEnd(object);
        }

        @Override
        int ref(int ref) {
            return heap.ref(ref);
        }
    }

    private class ParentElement extends RelationElement {
        ParentElement(Predicate pred) {
            super(pred);
        }

        @Override
        int refsBegin(int object) {
            return heap.parentRefsBegin(object);
        }

        @Override
        int refsEnd(int object) {
            return heap.parentRefsEnd(object);
        }

        @Override
        int ref(int ref) {
            return heap.parentRef(ref);
        }
    }

    /**
     * Repeated step: a depth-first search from the parent object along references whose targets
     * match pred, yielding paths of minDepth to maxDepth hops. Each object is explored at most
     * once per reset, so cycles end, and an object reachable by several routes is reported only on
     * the first route found.
     */
    private abstract class DeepRelationElement implements PathElement {
        final Predicate pred;
        final int minDepth;
        final int maxDepth;

        DeepRelationElement(Predicate pred, int minDepth, int maxDepth) {
            this.pred = pred;
            this.minDepth = minDepth;
            this.maxDepth = maxDepth;
        }

        @Override
        public String toString() {
            String suffix = (minDepth == 0 && maxDepth == Integer.MAX_VALUE) ? "*" :
                new StringBuilder().append("{").append(minDepth).append(',').append(maxDepth).append('}').toString();
            return new StringBuilder().append(super.toString()).append('[').append(pred).append(suffix).append(']').toString();
        }

        abstract int refsBegin(int object);
        abstract int refsEnd(int object);
        abstract int ref(int ref);

        @Override
        public ObjectIterator iterator(PathIteratorImpl iter) {
            return new ObjectIterator() {
                private final BitSet visited = new BitSet();
                private final int[] refs;
                private final int[] refsEnd;

                {
                    // keeps track of where we are in the iteration at each successive level
                    refs = new int[iter.maxDepth];
                    refsEnd = new int[iter.maxDepth];
                }

                // Unlike RelationElement, objectPos here is the parent's own index. The object at
                // search level k sits at path index objectPos + k, and refs[k] scans that object's
                // range.
                private int objectPos;
                // The current search level; -1 until the first next() after reset.
                private int refPos;

                @Override
                public void reset(int objectPos) {
                    this.objectPos = objectPos;
                    this.refPos = -1;

                    visited.clear();
                    // Marks the start object visited so a cycle back to it is not followed.
                    visited.set(iter.object(objectPos));
                }

                private boolean visit(int object) {
                    if (visited.get(object)) {
                        return false;
                    }
                    visited.set(object);
                    return true;
                }

                // Loads the reference range of the current path end into level refPos; called each
                // time the search enters a level.
                private void reset() {
                    int object = iter.object(iter.objectPos);
                    refs[refPos] = refsBegin(object);
                    refsEnd[refPos] = DeepRelationElement.this.refsEnd(object);
                }

                // Yields in post-order: an object is returned once its whole subtree is done, or
                // at once when maxDepth is reached. For start S with matching child A and matching
                // grandchild B, and minDepth 0, the yields are S-A-B, then S-A, then S alone, and
                // the call after that returns false.
                @Override
                public boolean next() {
                    if (refPos == -1) {
                        refPos = 0;
                        reset();
                    } else {
                        if (debugObjectPath) System.err.println(new StringBuilder().append("  pop ").append(objectPos + refPos).append(": ").append(heap.format(iter.object(objectPos + refPos))).toString());
                        // Resuming after a yield: drop one level, cut the path back to that
                        // level's object, and go on scanning its remaining references.
                        iter.objectPos = objectPos + --refPos;
                    }

                    while (refPos >= 0) {
                        if (debugObjectPath) System.err.println(new StringBuilder().append("  [").append(objectPos + refPos).append("] ").append(refs[refPos]).append(" < ").append(refsEnd[refPos]).toString());

                        for (;;) {
                            if (refs[refPos] >= refsEnd[refPos]) {
                                // A level exhausted below minDepth is abandoned without a yield,
                                // and its object is popped from the path.
                                if (refPos < minDepth) {
                                    iter.pop();
                                    --refPos;
                                    break;
                                }
                                if (debugObjectPath) System.err.println(new StringBuilder().append("  min depth: ").append(refPos).append(" >= ").append(minDepth).append("; yield ").append(heap.format(iter.object(iter.objectPos))).toString());
                                return true;
                            }

                            int refObject = ref(refs[refPos]++);
                            // Visited targets are skipped before any counting, so a revisit
                            // neither matches nor counts toward maxObjects.
                            if (!visit(refObject)) {
                                continue;
                            }

                            if (pred.matches(heap, refObject)) {
                                if (!iter.push(refObject)) {
                                    return false;
                                }

                                // At the step's own maxDepth the new object is yielded without
                                // descending; the resume branch above then pops it.
                                if (++refPos >= maxDepth) {
                                    if (debugObjectPath) System.err.println(new StringBuilder().append("  max depth ").append(maxDepth).append("; yield").toString());
                                    return true;
                                }
                                if (debugObjectPath) System.err.println(new StringBuilder().append("  pushed ").append(objectPos + refPos).append(": ").append(heap.format(refObject)).toString());

                                // descend if we can
                                reset();
                                break;
                            }

                            if (!iter.addObject(refObject)) {
                                return false;
                            }
                        }
                    }

                    return false;
                }
            };
        };
    }

    private class DeepChildElement extends DeepRelationElement {
        DeepChildElement(Predicate pred, int minDepth, int maxDepth) {
            super(pred, minDepth, maxDepth);
        }

        /**
         * Uses the same range as ChildElement, so the first entry is skipped here too.
         */
        @Override
        int refsBegin(int object) {
            return heap.refsBegin(object) + 1;
        }

        @Override
        int refsEnd(int object) {
            return heap.refsEnd(object);
        }

        @Override
        int ref(int ref) {
            return heap.ref(ref);
        }
    }

    private class DeepParentElement extends DeepRelationElement {
        DeepParentElement(Predicate pred, int minDepth, int maxDepth) {
            super(pred, minDepth, maxDepth);
        }

        @Override
        int refsBegin(int object) {
            return heap.parentRefsBegin(object);
        }

        @Override
        int refsEnd(int object) {
            return heap.parentRefsEnd(object);
        }

        @Override
        int ref(int ref) {
            return heap.parentRef(ref);
        }
    }

    /**
     * Yields the matches of its alternatives one after another, in written order. All alternatives
     * write to the same path slots, so each result replaces the one before.
     */
    private class OrElement implements PathElement {
        PathElement[] elements;

        OrElement(List<PathElement> elementList) {
            elements = new PathElement[elementList.size()];
            elementList.toArray(elements);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder().append(super.toString()).append('[').append(elements[0]);
            for (int i = 1; i < elements.length; i++) {
                sb.append(" | ").append(elements[i]);
            }
            return sb.append(']').toString();
        }

        @Override
        public ObjectIterator iterator(PathIteratorImpl iter) {
            ObjectIterator[] finalIterators = new ObjectIterator[elements.length];
            for (int i = 0; i < elements.length; i++) {
                finalIterators[i] = elements[i].iterator(iter);
            }

            return new ObjectIterator() {
                private final ObjectIterator[] iterators = finalIterators;

                private int objectPos;
                private int iterPos;

                @Override
                public void reset(int objectPos) {
                    // Only the first alternative is reset here. Each later one is reset with the
                    // same parent index when the one before it runs out.
                    this.objectPos = objectPos;
                    this.iterPos = 0;
                    iterators[0].reset(objectPos);
                }

                @Override
                public boolean next() {
                    ObjectIterator objectIter = iterators[iterPos];
                    while (!objectIter.next()) {
                        if (iterPos + 1 == iterators.length) {
                            return false;
                        }

                        (objectIter = iterators[++iterPos]).reset(objectPos);
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Call next() until it returns false; after each true, object(0) through object(depth() - 1)
     * give the current path starting at the root match. After false, error() is non-null only if a
     * depth or object limit stopped the walk.
     */
    interface PathIterator {
        boolean next();
        String error();
        int depth();
        int object(int index);
    }
}
