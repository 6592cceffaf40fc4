/*
 * Routes REST requests under /session to debug sessions held by one shared instance. POST opens a
 * session, or joins an existing one when pooling is on. GET matches the path against a table of
 * regular expressions and calls a private handler by reflection. DELETE either closes a session or
 * cancels a pending request. A GET whose handler answers plain OK is kept in a shared list, so
 * repeating that GET later collects its asynchronous result. Cacheable GET results can be stored
 * in, and served from, the REST call cache, keyed by session and request.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.dtfj.utils.file.CompressedFileManager;
import com.ibm.dtfj.utils.file.FileManager;
import com.ibm.dtfj.utils.file.FileSniffer;
import com.ibm.dtfj.utils.file.ImageSourceType;
import com.ibm.dtfj.utils.file.ManagedImageSource;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.core.cache.entry.StringCacheEntry;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.IRESTProcessor;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult.ResultType;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request.Verb;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

public class SessionManager implements IRESTProcessor {
    /**
     * Read by openSession on each POST: when true and sessions.get finds a session for the
     * request, the client joins it instead of a new one being opened. It is static, so changing it
     * affects the shared manager.
     */
    private static boolean poolSessions = false;

    /**
     * Created eagerly when the class loads; with the constructor private, every caller shares this
     * instance, its sessions and its request list.
     */
    private static SessionManager mgr = new SessionManager();

    /**
     * Open sessions, looked up from a request with get and contains; adds and iterations are done
     * while synchronized on the set itself.
     */
    private final SessionSet sessions = new SessionSet();
    private final Logger log = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);

    /**
     * Maps each path pattern to the handler that doGet invokes on a full match. It is filled once
     * in the constructor and read by doGet and getHelp; HashMap iteration order decides which
     * pattern is tried first.
     */
    private final HashMap<Pattern, Method> processors = new HashMap<Pattern, Method>();

    /**
     * Session segment with an id of zero to three digits. The strings appended after it start with
     * "+", which turns this {0,3} into a possessive quantifier rather than adding a repeat.
     */
    private static final String REGEX_SESSION = "/session/\\d{0,3}";
    /**
     * Context segment: a JVM id, optionally followed by a colon and a second id, e.g. "/jvm/1" or
     * "/jvm/1:2". The "+" that later strings put after the optional group is also a possessive
     * marker.
     */
    private static final String REGEX_CONTEXT = "+/jvm/\\d{0,3}(:\\d{0,3})?";

    /**
     * GET requests whose handler returned plain OK, meaning work continues in the background.
     * Guarded by synchronizing on the list; an entry leaves when its async result is collected by
     * a repeated GET or by a DELETE.
     */
    private final List<SessionRequest> requests = new ArrayList<SessionRequest>();

    /**
     * Next session id, handed out by getNewSessionId starting at 0.
     */
    private int sessionId = 0;

    /**
     * Registers the routing table, looking up each handler by name with a single SessionRequest
     * parameter. If a lookup throws, the exception is logged and the later patterns are not
     * registered, while those already put stay in the map.
     */
    private SessionManager(){
        try{
            Pattern pattern = Pattern.compile(SessionManager.REGEX_SESSION+"+/ctx[/]?$");
            Method method = this.getClass().getDeclaredMethod("createContextList", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            // Example: "/session/0/jvm/1:2/ext/foo" matches this pattern and is run as a DDR
            // command.
            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/ext/.*");
            method = this.getClass().getDeclaredMethod("executeDDRCommand", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/src/\\S*");
            method = this.getClass().getDeclaredMethod("getSource", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/ext[/]?$");
            method = this.getClass().getDeclaredMethod("listExtensions", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/dtfj[/]?$");
            method = this.getClass().getDeclaredMethod("listDTFJExtensions", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+"+/lib$");
            method = this.getClass().getDeclaredMethod("listLibraries", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/blob[/]?$");
            method = this.getClass().getDeclaredMethod("listStructures", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            // This path names a process instead of a /jvm context, e.g.
            // "/session/0/process/1/memory".
            pattern = Pattern.compile(SessionManager.REGEX_SESSION+"+/process/\\d{0,3}"+"+/memory[/]?$");
            method = this.getClass().getDeclaredMethod("listMemoryRanges", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+"+/artifact[/]?$");
            method = this.getClass().getDeclaredMethod("getArtifactInfo", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+"+/help[/]?$");
            method = this.getClass().getDeclaredMethod("getHelp", new Class[]{SessionRequest.class});
            processors.put(pattern, method);

            pattern = Pattern.compile(SessionManager.REGEX_SESSION+SessionManager.REGEX_CONTEXT+"+/classes[/]?$");
            method = this.getClass().getDeclaredMethod("listClasses", new Class[]{SessionRequest.class});
            processors.put(pattern, method);
        }catch(Exception e){
            log.log(Level.WARNING, MessageTypeServices.ERROR_SEESIONMGR_INIT.getMessage(), e);
        }
    }

    public static SessionManager getManager() {
        return mgr;
    }

    public static boolean isPoolSessions() {
        return poolSessions;
    }

    public static void setPoolSessions(boolean poolSessions) {
        SessionManager.poolSessions = poolSessions;
    }

    /**
     * Checks run in order: request type, the request's own validity, then, for every verb but
     * POST, that the named session exists. An exception from a handler becomes an error result
     * instead of propagating.
     */
    public OpResult executeREST(Request req){
        if (!(req instanceof SessionRequest)){
            return new OpResult(MessageTypeServices.ERROR_REQUEST_TYPE.getMessage(), ResultType.ERROR);
        }
        SessionRequest sreq = (SessionRequest)req;
        OpResult result = req.isRequestValid();
        if (result.isError()){
            return result;
        }
        if (!req.getVerb().equals(Verb.POST) && !sessions.contains(req)){
            return new OpResult(MessageTypeServices.ERROR_SESSION_INVALID.getMessage(sreq.getLocale(), new Object[]{req}), ResultType.ERROR);
        }
        try{
            switch (req.getVerb()){
            case GET:
                // A null result means this GET is not tracked, so it runs now; a tracked GET gets
                // its async result, or OK while the work is still pending.
                result = checkAsyncResponse(sreq);
                if (result == null){
                    result = doGet(sreq);
                    // Only an exact OK, not OK_WITHDATA, marks work started in the background, so
                    // only then is the request kept for later polling.
                    if (result.getResult().equals(ResultType.OK)){
                        synchronized (requests){
                            requests.add(sreq);
                        }
                    }
                }
                break;
            case DELETE:
                // Two segments, e.g. "/session/3", address the session itself; a longer path
                // addresses a tracked request to cancel.
                if (req.getSegmentCount() == 2){
                    result = doDelete(sreq);
                }else{
                    result = cancelRequest(sreq);
                }
                break;
            case POST:
                result = doPost(sreq);
                break;
            default:
                result = new OpResult(MessageTypeServices.ERROR_NO_PROCESSOR.getMessage(sreq.getLocale(),new Object[]{req.getPath()}), ResultType.ERROR);
            }
        }catch(Exception e){
            result = new OpResult(MessageTypeServices.ERROR_EXECUTE_FAILED.getMessage(sreq.getLocale()), e);
        }
        return result;
    }

    /**
     * Finds the tracked GET for the same path using equalsIgnoreVerb, since the DELETE differs
     * from it only in verb. A finished request is removed and its result returned. An unfinished
     * one is flagged cancelled and passed to the adapter's cancel, and the flag is reset if that
     * throws. An already cancelled request, or none found, gives OK. The list lock is held
     * throughout, including during the adapter call.
     */
    private OpResult cancelRequest(SessionRequest sreq){
        int index = 0;
        synchronized (requests){
            while (index < requests.size() && !requests.get(index).equalsIgnoreVerb(sreq)){
                index ++;
            }
            if (index != requests.size()){ //found a match
                SessionRequest sr = requests.get(index);
                if (sr.hasAsyncResult()){
                    requests.remove(index);
                    return sr.getAsyncResult();
                }else if (!sr.isCancelled()){
                    try{
                        ISessionAdapter adapter = getAdapter(sr);
                        sr.setCancelled(true);
                        return adapter.cancel(sr);
                    }catch(Exception e){
                        sr.setCancelled(false);
                        return new OpResult(MessageTypeServices.ERROR_EXECUTE_FAILED.getMessage(sreq.getLocale()), e);
                    }
                }
            }
        }
        return OpResult.OK; //if not found, we are already complete or cancelled
    }

    /**
     * Checks any asynchronous REST responses for this request. If an async response has
     * been received, then remove it from the list and return it. If no response has been
     * received, do nothing and return an OK result. If no request is found,
     * then response is null.
     * @param sreq the request to check
     * @return OpResult reflecting status
     */
    private OpResult checkAsyncResponse(SessionRequest sreq){
        synchronized (requests){
            // indexOf relies on SessionRequest.equals to find the earlier GET.
            int index = requests.indexOf(sreq);
            if (index != -1){
                SessionRequest sr = requests.get(index);
                if (sr.hasAsyncResult()){
                    requests.remove(index);
                    return sr.getAsyncResult();
                }
                return OpResult.OK; //no result yet
            }
            return null; //not initiated
        }
    }

    /**
     * Tries the REST call cache first when it is enabled. Otherwise runs the first pattern, in map
     * iteration order, that matches the whole path, and stores the data of a cacheable OpResult
     * under the same key before returning it.
     */
    private OpResult doGet(SessionRequest req){
        StringCacheEntry entry = null;
        String cacheBase = null;
        ICacheInstance restCache = null;
        boolean cacheEnabled = CacheManager.isCacheEnabled("com.ibm.java.diagnostics.idde.core.cache.rest.call");
        if (cacheEnabled){
            restCache = CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call");
            // The key is the session cache id, a slash, then the request cache id. The entry is
            // built from the request's ETag and handed to load; a non-null result afterwards is
            // returned as OK_WITHDATA without running any handler.
            cacheBase = sessions.get(req).getCacheID() + "/" + req.getCacheID();
            entry = new StringCacheEntry(req.getETag());
            restCache.load(cacheBase, entry);
            String result = entry.getResult();
            if (result != null){
                OpResult opResult = new OpResult(result, ResultType.OK_WITHDATA, req.getFormat());
                return opResult;
            }
        }
        for(java.util.Iterator<Pattern> iterator = processors.keySet().iterator(); iterator.hasNext();){
            Pattern pattern = iterator.next();
            Matcher matcher = pattern.matcher(req.getPath());
            if (matcher.matches()){
                try{
                    Method m = processors.get(pattern);
                    Object obj = m.invoke(this, new Object[]{req});
                    // A handler returning null, or anything that is not an OpResult, yields a
                    // warning rather than an error.
                    if (obj instanceof OpResult){
                        OpResult result = (OpResult) obj;
                        if (cacheEnabled && result.isCacheable()){
                            entry.setResult(result.getData());
                            restCache.store(cacheBase, entry);
                        }
                        return (OpResult)obj;
                    }
                    return new OpResult(MessageTypeServices.WARNING_NO_RESULT.getMessage(), ResultType.WARNING, req.getFormat());
                }catch(Exception e){
                    log.log(Level.WARNING, MessageTypeServices.ERROR_NO_PROCESSOR.getMessage(req.getPath()), e);

                    // Exceptions thrown inside a handler reach this catch wrapped by
                    // Method.invoke; the full stack trace goes into the error text the client
                    // receives.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    PrintStream stream = new PrintStream(bos);
                    e.printStackTrace(stream);
                    return new OpResult(MessageTypeServices.ERROR_NO_PROCESSOR.getMessage(req.getPath())+".\n\n"+bos.toString(), ResultType.ERROR, req.getFormat());
                }
            }
        }
        // Reached only when no registered pattern matches the path.
        return new OpResult(MessageTypeServices.ERROR_NO_PROCESSOR.getMessage(req.getPath()), ResultType.ERROR, req.getFormat());
    }

    private OpResult doPost(SessionRequest req){
        //create a new session
        return openSession(req);
    }

    private OpResult doDelete(SessionRequest req) throws IOException, NoAdapterAvailableException{
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
        // different force argument just releases this client's hold on the session.
        Boolean closeAll = Boolean.parseBoolean(req.getArg("force"));
        if (closeAll){
            return closeSessionForAll(req);
        }else{
            return closeSession(req);
        }
    }

    /**
     * Like the other one-line handlers here, it is only reached through doGet's reflective call,
     * so its checked exceptions end up as doGet error results.
     */
    private OpResult listExtensions(SessionRequest req) throws NoAdapterAvailableException, IOException{
            ISessionAdapter adapter = getAdapter(req);
            return adapter.getDebugExtensions(req);
    }

    /**
     * Handlers that use an adapter, other than createContextList, get it here, so the adapter
     * answers in the requesting client's locale. A missing session becomes
     * NoAdapterAvailableException, which the callers turn into an error result.
     */
    private ISessionAdapter getAdapter(SessionRequest req) throws NoAdapterAvailableException, IOException{
        Session session = sessions.get(req);
        if (session == null){
            throw new NoAdapterAvailableException(MessageTypeServices.ERROR_NO_ADAPTER.getMessage(req));
        }
        ISessionAdapter adapter = session.getAdapter();
        adapter.setRequestLocale(req.getLocale());
        return adapter;
    }

    private OpResult listDTFJExtensions(SessionRequest req) throws NoAdapterAvailableException, IOException{
          ISessionAdapter adapter = getAdapter(req);
          return adapter.getDTFJCommands(req);
    }

    private OpResult getSource(SessionRequest req) throws NoAdapterAvailableException, IOException{
        throw new UnsupportedOperationException();
    }

    private OpResult listLibraries(SessionRequest req){
        throw new UnsupportedOperationException();
    }

    /**
     * Lists every registered pattern with its handler's name, one per line in map iteration order,
     * with the trailing newline trimmed.
     */
    private OpResult getHelp(SessionRequest req){
        OutputBuilder output = new OutputBuilder();
        output.startContainer("help");

        StringBuilder data = new StringBuilder();

        for(Pattern pattern: processors.keySet()){
            data.append(pattern.toString());
            data.append(" maps to ");
            data.append(processors.get(pattern).getName());
            data.append("\n");
        }
        output.addData(data.toString().trim());
        output.endContainer("help");
        return new OpResult(output, ResultType.OK_WITHDATA);
    }

    private OpResult listStructures(SessionRequest req) throws NoAdapterAvailableException, IOException{
            ISessionAdapter adapter = getAdapter(req);
            return adapter.getVMStructures(req);
    }

    /**
     * Reached by the process/memory pattern, which carries no /jvm context segment.
     */
    private OpResult listMemoryRanges(SessionRequest req) throws NoAdapterAvailableException, IOException{
        ISessionAdapter adapter = getAdapter(req);
        return adapter.getMemoryRanges(req);
    }

    /**
     * Describes each image source in the session's artifact by its type, lower-cased for CORE and
     * JAVACORE. For cores it adds the sniffed dump format, or "unknown" if the stream cannot be
     * opened or read. The result is marked cacheable so doGet keeps it in the REST cache. Any
     * other failure, such as a missing session, becomes an error result.
     */
    private OpResult getArtifactInfo(SessionRequest req){
        try{
            Session session = sessions.get(req);
            File artifact = session.getArtifact();
            FileManager manager = FileManager.getManager(artifact);
            OutputBuilder outputBuilder = new OutputBuilder(req.getFormat());
            outputBuilder.startContainer("artifacts");
            for(ManagedImageSource source: manager.getImageSources()){
                outputBuilder.startContainer("artifact");
                String artifactType = null;
                switch(source.getType()){
                case CORE:
                case JAVACORE:
                    artifactType = source.getType().toString().toLowerCase();
                    break;
                default:
                    artifactType = source.getType().toString();
                    break;
                }
                outputBuilder.addAttribute("type", artifactType);

                if (source.getType() == ImageSourceType.CORE){
                    StringBuilder format = new StringBuilder();
                    try{
                        ImageInputStream in = null;
                        // Inside an archive each source has its own stream from the compressed
                        // manager; a plain file has one stream for the whole artifact.
                        if (FileManager.isArchive(artifact)){
                            CompressedFileManager cmanager = (CompressedFileManager) FileManager.getManager(artifact);
                            in = cmanager.getStream(source);
                        }else{
                            in = manager.getStream();
                        }
                        FileSniffer.CoreFormatType type = FileSniffer.getCoreFormat(in);
                        format.append(type.toString());
                    }catch(Exception e){
                        format.append("unknown");
                    }
                    outputBuilder.addAttribute("format", format.toString());
                }
                outputBuilder.endContainer("artifact");
            }
            outputBuilder.endContainer("artifacts");
            OpResult op = new OpResult(outputBuilder, ResultType.OK_WITHDATA);
            op.setCacheable(true);
            return op;
        }catch(Exception e){
            return new OpResult(MessageTypeServices.ERROR_ARTIFACT_FAIL.getMessage(req.getLocale()), e);
        }
    }

    private String getCoreInfo(ManagedImageSource source, File artifact){
        StringBuilder data = new StringBuilder();
        data.append(" format=\"");
        try{
            ImageInputStream in = null;
            if (FileManager.isArchive(artifact)){
                CompressedFileManager cmanager = (CompressedFileManager) FileManager.getManager(artifact);
                in = cmanager.getStream(source);
            }else{
                FileManager manager = FileManager.getManager(artifact);
                in = manager.getStream();
            }
            FileSniffer.CoreFormatType type = FileSniffer.getCoreFormat(in);
            data.append(type.toString());
        }catch(Exception e){
            data.append("unknown");
        }
        data.append("\" ");
        return data.toString();
    }

    /**
     * The adapter runs the command named after /ext/; if it answers plain OK, executeREST tracks
     * the request for polling.
     */
    private OpResult executeDDRCommand(SessionRequest req) throws NoAdapterAvailableException, IOException{
            ISessionAdapter adapter = getAdapter(req);
            return adapter.run(req);
    }

    /**
     * Same session lookup as getAdapter, but the adapter's request locale is not set here.
     */
    private OpResult createContextList(SessionRequest req) throws NoAdapterAvailableException, IOException{
        Session session = sessions.get(req);
        if (session == null){
            throw new NoAdapterAvailableException(MessageTypeServices.ERROR_NO_ADAPTER.getMessage(req));
        }
            ISessionAdapter adapter = session.getAdapter();
            return adapter.getContextList(req);
    }

    /**
     * With pooling on, a POST that sessions.get matches to a session adds this client to it and
     * returns that session's id and artifact path. Otherwise a new session gets the next id and is
     * reported inside a "sessions" container. A session that fails to initialise carries its own
     * OpResult, which is returned as is.
     */
    private OpResult openSession(SessionRequest req){
        if (poolSessions){
            Session pooledSession = sessions.get(req);
            if (pooledSession != null){
                pooledSession.addClientID(req.getClientID());
                OutputBuilder outputBuilder = new OutputBuilder(req.getFormat());
                outputBuilder.startContainer("session");
                outputBuilder.addAttribute("id", pooledSession.getSessionID());
                outputBuilder.addAttribute("artifact", pooledSession.getArtifact().getAbsolutePath());
                outputBuilder.endContainer("session");
                return new OpResult(outputBuilder, ResultType.OK_WITHDATA);
            }
        }
        try{
            Session session = new Session(String.valueOf(getNewSessionId()), req);
            // Locked because shutdown, reloadPlugins and closeSessionsForClient iterate the set
            // under the same lock.
            synchronized(sessions){
                sessions.add(session);
            }
            OutputBuilder outputBuilder = new OutputBuilder(req.getFormat());
            outputBuilder.startContainer("sessions");
            outputBuilder.startContainer("session");
            outputBuilder.addAttribute("id", session.getSessionID());
            outputBuilder.addAttribute("artifact", session.getArtifact().getAbsolutePath());
            outputBuilder.endContainer("session");
            outputBuilder.endContainer("sessions");
            return new OpResult(outputBuilder, ResultType.OK_WITHDATA);
        }catch(SessionInitialisationException e){
            return e.getResult();
        }
    }

    /**
     * Synchronized on the manager, so concurrent POSTs never get the same id; post-increment
     * yields 0, then 1, then 2.
     */
    private synchronized int getNewSessionId(){
        return sessionId ++;
    }

    /**
     * Forced close: drops the session together with all its clients. It expects the session to
     * exist, which executeREST checks for every DELETE.
     */
    private OpResult closeSessionForAll(SessionRequest req){
        Session session = sessions.get(req);
        sessions.remove(session);
        session.removeAllClients();
        session.close();
        return OpResult.OK;
    }

    /**
     * Releases only this client, and the session closes when its client count reaches zero.
     * Example: after two clients join through pooling, the first DELETE leaves one client and the
     * session open; the second DELETE closes it.
     */
    private OpResult closeSession(SessionRequest req) throws NoAdapterAvailableException, IOException{
        Session session = sessions.get(req);
        session.removeClient(req.getClientID());
        if (session.getClientCount() == 0){
            sessions.remove(session);
            session.close();
        }
        return OpResult.OK;
    }

    /**
     * Closes every session; the set is cleared after the loop rather than while iterating over it.
     */
    public void shutdown(){
        synchronized(sessions){
            Iterator<Session> sessionIterator = sessions.iterator();
            while(sessionIterator.hasNext()){
                Session session = sessionIterator.next();
                session.removeAllClients();
                session.close();
            }
            sessions.clear();
        }
    }

    /**
     * Only session requests please
     * @param request
     */
    public boolean canHandleRequest(Request request){
        // Accepts any path starting with "/session" in any letter case; the verb and the patterns
        // decide later which handler runs.
        return request.getPath().toLowerCase().startsWith("/session");
    }

    /**
     * Runs a system "plugins reload" request on each session's adapter while holding the sessions
     * lock, so no session is opened or closed during the reload. OK comes back only if every
     * session reloads without an exception.
     */
    public OpResult reloadPlugins(){
        synchronized(sessions){
            Iterator<Session> sessionIterator = sessions.iterator();
            while(sessionIterator.hasNext()){
                Session session = sessionIterator.next();
                ISessionAdapter adapter = null;
                try{
                    // getAdapter takes the adapter lock and run releases it; the first failure
                    // returns at once, so later sessions are not reloaded.
                    adapter = session.getAdapter(); //grab lock
                    SessionRequest req = SessionRequest.SYSTEM_REQUEST("plugins", "reload");
                    adapter.run(req); //wait for results
                }catch(Exception e){
                    return new OpResult(MessageTypeServices.ERROR_PLUGIN_UPDATE.getMessage(), e);
                }
            }
        }
        return OpResult.OK;
    }

    private OpResult listClasses(SessionRequest req) throws NoAdapterAvailableException, IOException{
        ISessionAdapter adapter = getAdapter(req);
        return adapter.getClasses(req);
    }

    /**
     * Removes the client from every session and closes those left with no clients; a null id does
     * nothing.
     */
    public void closeSessionsForClient(String clientID){
        if (clientID != null){
            synchronized(sessions){
                ArrayList<Session> deadSessions = new ArrayList<Session>();
                Iterator<Session> sessionIterator = sessions.iterator();
                while(sessionIterator.hasNext()){
                    Session session = sessionIterator.next();
                    session.removeClient(clientID);
                    if (session.getClientCount() == 0){
                        deadSessions.add(session);
                    }
                }
                // Dead sessions are collected first and removed after the loop, so the set is not
                // changed while it is iterated; the count is checked again before each close.
                for(Session deadSession: deadSessions){
                    if (deadSession.getClientCount() == 0){
                        sessions.remove(deadSession);
                        deadSession.close();
                    }
                }
            }
        }
    }
}
