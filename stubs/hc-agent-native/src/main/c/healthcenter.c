/*
 * Stand-in for the monitoring agent's native library (libhealthcenter.so), written for this
 * project: a plain JVMTI agent with the JNI natives the agent's Java side calls, so that the
 * agent runs on a HotSpot JVM.
 *
 * -agentpath:<lib>[=<options>] (Agent_OnLoad) or a late attach (Agent_OnAttach) starts the Java
 * side with HCLaunchMBean.main({pid, options}); the agent classes must be on the class path.
 *
 * Data providers (HealthCenter.getProviders) and what MonitoringDataProvider.getData returns:
 *   environment     system properties (HealthCenterOptionHandler.getProperties), environment
 *                   variables and command line, once per session
 *   threads         ThreadDataProvider.getJMXData(): every thread with its stack
 *   cpu             process and system CPU use since the previous report, at most one a second (/proc)
 *   memory          process and machine memory sizes (/proc)
 *   classhistogram  instance count and bytes per class (JVMTI heap walk), once per request
 * A provider's configuration (getSourceDetails) holds its on/off switch; sendMessage sets it.
 * The same providers can also be served through an MQTT broker (see "MQTT publisher" below).
 */
#include <jni.h>
#include <jvmti.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <signal.h>
#include <unistd.h>

extern char **environ;

#define AGENT_VERSION "99.99.99.29991231"
#define PKG "com/ibm/java/diagnostics/healthcenter/agent/"

static JavaVM *jvm;
static jvmtiEnv *jvmti;
static char *agentOptions;
static int launched;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static const char *providers[] = { "environment", "threads", "cpu", "memory", "classhistogram" };
/* the tag and the switch ("<subsystem>=on|off") each provider reports in its configuration */
static const char *tags[] = { "EnvironmentSource", "ThreadsSource", "CpuSource", "MemorySource", "ClassHistogramSource" };
static const char *subsystems[] = { "environment_subsystem", "threads_subsystem", "cpu_subsystem", "memory_subsystem", "classhistogram_subsystem" };
#define PROVIDER_COUNT 5
/* each provider's report interval in seconds (the agent's update frequencies) */
static const int intervals[PROVIDER_COUNT] = { 1200, 30, 2, 5, 1 };

/* per-provider state, guarded by lock */
static int enabled[PROVIDER_COUNT] = { 1, 1, 1, 1, 1 };
static int histogramRequested;
static char dumpOptions[4096];
static unsigned long long lastProcTicks, lastTotalTicks;
static long long lastCpuMillis;

/* ---------- growing text buffer ---------- */
typedef struct { char *data; size_t len, cap; } Buf;

static void bufAdd(Buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 4096;
        while (b->len + n + 1 > cap) cap *= 2;
        char *p = realloc(b->data, cap);
        if (p == NULL) return;
        b->data = p;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = '\0';
}
static void bufStr(Buf *b, const char *s) { bufAdd(b, s, strlen(s)); }
static void bufFmt(Buf *b, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
static void bufFmt(Buf *b, const char *fmt, ...) {
    char tmp[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    if (n > 0) bufAdd(b, tmp, (size_t) n < sizeof tmp ? (size_t) n : sizeof tmp - 1);
}
/* line breaks inside a value would split it: write them escaped */
static void bufEscaped(Buf *b, const char *s) {
    for (; *s; s++) {
        if (*s == '\n') bufStr(b, "\\n");
        else if (*s == '\r') bufStr(b, "\\r");
        else bufAdd(b, s, 1);
    }
}

static long long nowMillis(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static jbyteArray toBytes(JNIEnv *env, const char *data, size_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    if (array != NULL && len > 0) (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
    return array;
}

/* ---------- providers ---------- */

static int providerIndex(const char *name) {
    for (int i = 0; i < PROVIDER_COUNT; i++)
        if (strcmp(name, providers[i]) == 0) return i;
    return -1;
}


/* "<key><arguments of this process, separated by separator>" as a line */
static void commandLine(Buf *b, const char *key, const char *separator) {
    FILE *f = fopen("/proc/self/cmdline", "r");
    if (f == NULL) return;
    char arg[4096];
    int first = 1, c;
    size_t n = 0;
    bufStr(b, key);
    while ((c = fgetc(f)) != EOF) {
        if (c == '\0' || n == sizeof arg - 1) {
            arg[n] = '\0';
            if (!first) bufStr(b, separator);
            bufEscaped(b, arg);
            first = 0;
            n = 0;
        } else {
            arg[n++] = (char) c;
        }
    }
    bufStr(b, "\n");
    fclose(f);
}

static void environmentReport(JNIEnv *env, Buf *b) {
    bufStr(b, "#EnvironmentSource\n");
    bufFmt(b, "pid=%d\n", (int) getpid());
    bufStr(b, "jar.version=" AGENT_VERSION "\n");
    bufStr(b, "native.library.date=" __DATE__ " " __TIME__ "\n"); /* read as MMM dd yyyy HH:mm:ss */
    bufFmt(b, "number.of.processors=%ld\n", sysconf(_SC_NPROCESSORS_ONLN));

    /* the command line: its arguments (the Java parameters) and the whole line */
    commandLine(b, "command.line.arguments=", "@@@");
    commandLine(b, "command.line=", " ");

    /* system properties, as the agent's option handler reports them */
    jclass handler = (*env)->FindClass(env, PKG "mbean/HealthCenterOptionHandler");
    if (handler != NULL) {
        jmethodID getProperties = (*env)->GetStaticMethodID(env, handler, "getProperties", "([Ljava/lang/String;)[Ljava/lang/String;");
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        jobjectArray args = (*env)->NewObjectArray(env, 2, stringClass, NULL);
        char pid[32];
        snprintf(pid, sizeof pid, "%d", (int) getpid());
        (*env)->SetObjectArrayElement(env, args, 0, (*env)->NewStringUTF(env, pid));
        (*env)->SetObjectArrayElement(env, args, 1, (*env)->NewStringUTF(env, agentOptions ? agentOptions : ""));
        jobjectArray props = getProperties ? (*env)->CallStaticObjectMethod(env, handler, getProperties, args) : NULL;
        if (props != NULL) {
            jsize count = (*env)->GetArrayLength(env, props);
            for (jsize i = 0; i < count; i++) {
                jstring p = (*env)->GetObjectArrayElement(env, props, i);
                const char *s = (*env)->GetStringUTFChars(env, p, NULL);
                bufStr(b, "system.");
                bufEscaped(b, s);
                bufStr(b, "\n");
                (*env)->ReleaseStringUTFChars(env, p, s);
                (*env)->DeleteLocalRef(env, p);
            }
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }

    for (char **e = environ; *e != NULL; e++) {
        bufStr(b, "environment.");
        bufEscaped(b, *e);
        bufStr(b, "\n");
    }
    pthread_mutex_lock(&lock);
    bufFmt(b, "dump.options=%s\n", dumpOptions);
    pthread_mutex_unlock(&lock);
}

static void threadsReport(JNIEnv *env, Buf *b) {
    jclass provider = (*env)->FindClass(env, PKG "dataproviders/threads/ThreadDataProvider");
    jmethodID get = provider ? (*env)->GetStaticMethodID(env, provider, "getJMXData", "()Ljava/lang/String;") : NULL;
    jstring report = get ? (*env)->CallStaticObjectMethod(env, provider, get) : NULL;
    if (report != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, report, NULL);
        bufStr(b, s);
        (*env)->ReleaseStringUTFChars(env, report, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void cpuReport(Buf *b) {
    unsigned long long user = 0, nice = 0, sys = 0, idle = 0, iowait = 0, irq = 0, softirq = 0, steal = 0;
    unsigned long long utime = 0, stime = 0;
    FILE *f = fopen("/proc/stat", "r");
    if (f == NULL) return;
    int ok = fscanf(f, "cpu %llu %llu %llu %llu %llu %llu %llu %llu", &user, &nice, &sys, &idle, &iowait, &irq, &softirq, &steal) >= 4;
    fclose(f);
    f = fopen("/proc/self/stat", "r");
    if (f == NULL || !ok) { if (f) fclose(f); return; }
    char line[4096];
    if (fgets(line, sizeof line, f) != NULL) {
        char *p = strrchr(line, ')'); /* the command name may hold spaces */
        if (p != NULL) sscanf(p + 2, "%*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %llu %llu", &utime, &stime);
    }
    fclose(f);
    unsigned long long total = user + nice + sys + idle + iowait + irq + softirq + steal;
    unsigned long long busy = total - idle - iowait;
    unsigned long long proc = utime + stime;
    static unsigned long long lastBusy;
    long long now = nowMillis();
    pthread_mutex_lock(&lock);
    /* a report measures about its interval: a call sooner than half of it (such as a client's
       immediate refresh just after its update) reports nothing and keeps the interval's start */
    if (lastTotalTicks != 0 && now - lastCpuMillis < intervals[2] * 1000LL / 2) {
        pthread_mutex_unlock(&lock);
        return;
    }
    lastCpuMillis = now;
    double procShare = -1, sysShare = -1;
    if (lastTotalTicks != 0 && total > lastTotalTicks) {
        double elapsed = (double) (total - lastTotalTicks); /* all cpus */
        procShare = (double) (proc - lastProcTicks) / elapsed;
        sysShare = (double) (busy - lastBusy) / elapsed;
    }
    lastTotalTicks = total;
    lastProcTicks = proc;
    lastBusy = busy;
    pthread_mutex_unlock(&lock);
    if (procShare < 0) return; /* the first call only sets the baseline */
    bufFmt(b, "startCPU@#%lld@#%.4f@#%.4f\n", now, procShare, sysShare);
}

static unsigned long long statusValue(const char *file, const char *key) {
    FILE *f = fopen(file, "r");
    char line[256];
    unsigned long long value = 0;
    size_t n = strlen(key);
    if (f == NULL) return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, key, n) == 0 && line[n] == ':') {
            value = strtoull(line + n + 1, NULL, 10) * 1024; /* kB */
            break;
        }
    }
    fclose(f);
    return value;
}

static void memoryReport(Buf *b) {
    unsigned long long rss = statusValue("/proc/self/status", "VmRSS");
    unsigned long long vsz = statusValue("/proc/self/status", "VmSize");
    unsigned long long priv = statusValue("/proc/self/status", "RssAnon") + statusValue("/proc/self/status", "VmSwap");
    unsigned long long total = statusValue("/proc/meminfo", "MemTotal");
    unsigned long long avail = statusValue("/proc/meminfo", "MemAvailable");
    bufFmt(b, "MemorySource,%lld,physicalmemory=%llu,privatememory=%llu,virtualmemory=%llu,freephysicalmemory=%llu,totalphysicalmemory=%llu\n",
           nowMillis(), rss, priv, vsz, avail, total);
}

typedef struct { jlong *counts; jlong *sizes; jint classCount; } Histogram;

static jint JNICALL countObject(jlong classTag, jlong size, jlong *tag, jint length, void *data) {
    Histogram *h = data;
    if (classTag > 0 && classTag <= h->classCount) {
        h->counts[classTag - 1]++;
        h->sizes[classTag - 1] += size;
    }
    return 0;
}

/* "heapused,<bytes>" then "@@chd@@,<class signature>,<bytes>,<instances>" per class */
static void classHistogram(Buf *b) {
    jint count = 0;
    jclass *classes = NULL;
    if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) != JVMTI_ERROR_NONE) return;
    Histogram h = { calloc(count + 1, sizeof(jlong)), calloc(count + 1, sizeof(jlong)), count };
    for (jint i = 0; i < count; i++) (*jvmti)->SetTag(jvmti, classes[i], i + 1);
    jvmtiHeapCallbacks callbacks;
    memset(&callbacks, 0, sizeof callbacks);
    callbacks.heap_iteration_callback = countObject;
    (*jvmti)->IterateThroughHeap(jvmti, 0, NULL, &callbacks, &h);
    jlong used = 0;
    for (jint i = 0; i < count; i++) used += h.sizes[i];
    bufFmt(b, "heapused,%lld\n", (long long) used);
    for (jint i = 0; i < count; i++) {
        (*jvmti)->SetTag(jvmti, classes[i], 0);
        if (h.counts[i] == 0) continue;
        char *signature = NULL;
        if ((*jvmti)->GetClassSignature(jvmti, classes[i], &signature, NULL) == JVMTI_ERROR_NONE) {
            bufFmt(b, "@@chd@@,%s,%lld,%lld\n", signature, (long long) h.sizes[i], (long long) h.counts[i]);
            (*jvmti)->Deallocate(jvmti, (unsigned char *) signature);
        }
    }
    (*jvmti)->Deallocate(jvmti, (unsigned char *) classes);
    free(h.counts);
    free(h.sizes);
}

static void classHistogramReport(Buf *b) {
    bufFmt(b, "classhistogramreport,reportTime,%lld\n", nowMillis());
    classHistogram(b);
    bufStr(b, "reportcomplete\n");
}

/* ---------- natives of the agent's Java side ---------- */

JNIEXPORT void JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_mbean_HealthCenter_isLoaded(JNIEnv *env, jclass c) {
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_mbean_HealthCenter_getProviders(JNIEnv *env, jclass c) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray names = (*env)->NewObjectArray(env, PROVIDER_COUNT, stringClass, NULL);
    for (int i = 0; i < PROVIDER_COUNT; i++)
        (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, providers[i]));
    return names;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_mbean_HealthCenter_isTraceSubscriberAvailable(JNIEnv *env, jclass c) {
    return JNI_FALSE; /* HotSpot has no trace engine to subscribe to */
}

/* one provider's next data; the environment report only when first is set */
static void produce(JNIEnv *env, int provider, int first, Buf *b) {
    pthread_mutex_lock(&lock);
    int on = provider >= 0 && enabled[provider];
    int requested = provider == 4 && histogramRequested;
    if (requested) histogramRequested = 0;
    pthread_mutex_unlock(&lock);
    if (!on) return; /* subsystem switched off: no data */
    switch (provider) {
    case 0: if (first) environmentReport(env, b); break;
    case 1: threadsReport(env, b); break;
    case 2: cpuReport(b); break;
    case 3: memoryReport(b); break;
    case 4: if (requested) classHistogramReport(b); break;
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_MonitoringDataProvider_getData(
        JNIEnv *env, jclass c, jstring jname, jint max, jintArray lastGot) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    jint got = 0;
    (*env)->GetIntArrayRegion(env, lastGot, 0, 1, &got);
    Buf b = { NULL, 0, 0 };
    produce(env, providerIndex(name), got == 0, &b); /* the environment once per session */
    (*env)->ReleaseStringUTFChars(env, jname, name);
    got += (jint) b.len;
    (*env)->SetIntArrayRegion(env, lastGot, 0, 1, &got);
    jbyteArray result = toBytes(env, b.data, b.len);
    free(b.data);
    return result;
}

/* heap dump in HPROF format through the JVM's diagnostic MBean, named like the IBM JVM's dumps */
static void heapDump(JNIEnv *env) {
    jclass factory = (*env)->FindClass(env, "java/lang/management/ManagementFactory");
    jclass beanClass = (*env)->FindClass(env, "com/sun/management/HotSpotDiagnosticMXBean");
    jmethodID get = factory ? (*env)->GetStaticMethodID(env, factory, "getPlatformMXBean", "(Ljava/lang/Class;)Ljava/lang/management/PlatformManagedObject;") : NULL;
    jobject bean = get && beanClass ? (*env)->CallStaticObjectMethod(env, factory, get, beanClass) : NULL;
    jmethodID dump = bean ? (*env)->GetMethodID(env, beanClass, "dumpHeap", "(Ljava/lang/String;Z)V") : NULL;
    if (dump != NULL) {
        char file[128];
        snprintf(file, sizeof file, "heapdump.%lld.%d.hprof", nowMillis(), (int) getpid());
        (*env)->CallVoidMethod(env, bean, dump, (*env)->NewStringUTF(env, file), JNI_TRUE);
        fprintf(stderr, "healthcenter: heap dump written to %s\n", file);
    }
}

/*
 * Commands are "<verb>,<value>,...": on/off switch a provider's subsystem, "request" asks the
 * class histogram provider for one report, and "set" on the environment provider with
 * heapdump=true or javadump=true takes that dump (a java dump is the JVM's thread dump on
 * stdout; HotSpot cannot write a system dump for a running process, so none is taken).
 */
static void command(JNIEnv *env, int provider, const char *message) {
    char *copy = strdup(message), *save = NULL;
    char *verb = strtok_r(copy, ",", &save);
    for (char *value = strtok_r(NULL, ",", &save); verb != NULL && value != NULL && provider >= 0; value = strtok_r(NULL, ",", &save)) {
        if ((strcmp(verb, "on") == 0 || strcmp(verb, "off") == 0) && strcmp(value, subsystems[provider]) == 0) {
            pthread_mutex_lock(&lock);
            enabled[provider] = strcmp(verb, "on") == 0;
            pthread_mutex_unlock(&lock);
        } else if (strcmp(verb, "request") == 0 && provider == 4) {
            pthread_mutex_lock(&lock);
            histogramRequested = 1;
            pthread_mutex_unlock(&lock);
        } else if (strcmp(verb, "set") == 0 && provider == 0) {
            if (strcmp(value, "heapdump=true") == 0) heapDump(env);
            else if (strcmp(value, "javadump=true") == 0) kill(getpid(), SIGQUIT);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    free(copy);
}

JNIEXPORT void JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_MonitoringDataProvider_sendMessage(
        JNIEnv *env, jclass c, jstring jname, jstring jmessage) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *message = (*env)->GetStringUTFChars(env, jmessage, NULL);
    command(env, providerIndex(name), message);
    (*env)->ReleaseStringUTFChars(env, jmessage, message);
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

/* "#Configuration saved by ..." header, then the provider's switches */
static void sourceConfig(int provider, Buf *b) {
    pthread_mutex_lock(&lock);
    bufFmt(b, "#Configuration saved by healthcenter for %s\n%s=%s\n", tags[provider], subsystems[provider], enabled[provider] ? "on" : "off");
    pthread_mutex_unlock(&lock);
    if (provider == 0) bufStr(b, "capability.dump.heap=on\ncapability.dump.system=off\ncapability.dump.java=on\n");
}

JNIEXPORT jstring JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_MonitoringDataProvider_getSourceDetails(
        JNIEnv *env, jclass c, jstring jname) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int provider = providerIndex(name);
    Buf b = { NULL, 0, 0 };
    if (provider >= 0) {
        sourceConfig(provider, &b);
    } else {
        bufStr(&b, "");
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
    jstring result = (*env)->NewStringUTF(env, b.data);
    free(b.data);
    return result;
}

/* dump options: kept as the comma-separated list of option strings set so far */
JNIEXPORT jint JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_VmDump_setVmDump(JNIEnv *env, jclass c, jstring joptions) {
    const char *options = (*env)->GetStringUTFChars(env, joptions, NULL);
    pthread_mutex_lock(&lock);
    jint rc = 0;
    if (strlen(dumpOptions) + strlen(options) + 2 > sizeof dumpOptions) rc = JVMTI_ERROR_OUT_OF_MEMORY;
    else { strcat(dumpOptions, options); strcat(dumpOptions, ","); }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, joptions, options);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_VmDump_queryVmDump(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, dumpOptions);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_VmDump_resetVmDump(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    dumpOptions[0] = '\0';
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_classhistogram_ClassHistogramProvider_getClassHistogram(
        JNIEnv *env, jobject o) {
    Buf b = { NULL, 0, 0 };
    classHistogram(&b);
    bufStr(&b, "reportcomplete\n");
    jstring result = (*env)->NewStringUTF(env, b.data);
    free(b.data);
    return result;
}

JNIEXPORT void JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_methoddictionary_MethodDictionaryDataProvider_getMethodAndClassNames(
        JNIEnv *env, jclass c, jlongArray jids, jintArray jresults, jintArray jclassOffsets, jintArray jmethodOffsets,
        jint count, jbyteArray jstrings) {
    jlong *ids = (*env)->GetLongArrayElements(env, jids, NULL);
    jint *results = (*env)->GetIntArrayElements(env, jresults, NULL);
    jint *classOffsets = (*env)->GetIntArrayElements(env, jclassOffsets, NULL);
    jint *methodOffsets = (*env)->GetIntArrayElements(env, jmethodOffsets, NULL);
    jsize room = (*env)->GetArrayLength(env, jstrings);
    jbyte *strings = (*env)->GetByteArrayElements(env, jstrings, NULL);
    jint used = 0;
    for (jint i = 0; i < count; i++) {
        jmethodID method = (jmethodID) (intptr_t) ids[i];
        jclass declaring = NULL;
        char *methodName = NULL, *methodSig = NULL, *classSig = NULL;
        jvmtiError err = (*jvmti)->GetMethodName(jvmti, method, &methodName, &methodSig, NULL);
        if (err == JVMTI_ERROR_NONE) err = (*jvmti)->GetMethodDeclaringClass(jvmti, method, &declaring);
        if (err == JVMTI_ERROR_NONE) err = (*jvmti)->GetClassSignature(jvmti, declaring, &classSig, NULL);
        if (err == JVMTI_ERROR_NONE) {
            size_t cl = strlen(classSig) + 1, ml = strlen(methodName) + strlen(methodSig) + 1;
            if (used + (jint) (cl + ml) > room) err = JVMTI_ERROR_OUT_OF_MEMORY;
            else {
                classOffsets[i] = used;
                memcpy(strings + used, classSig, cl);
                used += (jint) cl;
                methodOffsets[i] = used;
                snprintf((char *) strings + used, ml, "%s%s", methodName, methodSig);
                used += (jint) ml;
            }
        }
        results[i] = err;
        if (methodName) (*jvmti)->Deallocate(jvmti, (unsigned char *) methodName);
        if (methodSig) (*jvmti)->Deallocate(jvmti, (unsigned char *) methodSig);
        if (classSig) (*jvmti)->Deallocate(jvmti, (unsigned char *) classSig);
    }
    (*env)->ReleaseByteArrayElements(env, jstrings, strings, 0);
    (*env)->ReleaseIntArrayElements(env, jmethodOffsets, methodOffsets, 0);
    (*env)->ReleaseIntArrayElements(env, jclassOffsets, classOffsets, 0);
    (*env)->ReleaseIntArrayElements(env, jresults, results, 0);
    (*env)->ReleaseLongArrayElements(env, jids, ids, JNI_ABORT);
}

/* the methods on the stacks of all threads, as comma-separated hex method ids */
JNIEXPORT jstring JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_methoddictionary_MethodDictionaryDataProvider_getAllRunningClassPointers(
        JNIEnv *env, jclass c) {
    jvmtiStackInfo *stacks = NULL;
    jint threads = 0;
    Buf b = { NULL, 0, 0 };
    bufStr(&b, "");
    if ((*jvmti)->GetAllStackTraces(jvmti, 64, &stacks, &threads) == JVMTI_ERROR_NONE) {
        for (jint t = 0; t < threads; t++)
            for (jint f = 0; f < stacks[t].frame_count; f++)
                bufFmt(&b, "%s%llx", b.len ? "," : "", (unsigned long long) (intptr_t) stacks[t].frame_buffer[f].method);
        (*jvmti)->Deallocate(jvmti, (unsigned char *) stacks);
    }
    jstring result = (*env)->NewStringUTF(env, b.data);
    free(b.data);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_java_diagnostics_healthcenter_agent_dataproviders_methoddictionary_MethodDictionaryDataProvider_isSupported(
        JNIEnv *env, jclass c) {
    return jvmti != NULL;
}

/* ---------- MQTT publisher ----------
 * With -Dcom.ibm.java.diagnostics.healthcenter.mqtt.broker=<host>:<port> the agent also serves the
 * providers through an MQTT 3.1.1 broker (QoS 0), as the client's MQTT connection expects:
 *   ibm/healthcenter/identify            request: the agent answers on ibm/healthcenter/id with
 *                                        "ibm/healthcenter/<pid>\n<pid>@<host>" (its topic, ending
 *                                        in its id, then its name)
 *   ibm/healthcenter/agent/<pid>/<name>  commands: "datasources" and "history" (payload: client
 *                                        id), or "<verb>,<values>" for provider <name>
 *   ibm/healthcenter/<pid>/<client>/datasource         "<name>,<configuration>" per provider
 *   ibm/healthcenter/<pid>/<client>/history/<name>     data so far; an empty one ends the history
 *   ibm/healthcenter/<pid>/<name>                      data, at each provider's interval
 *   ibm/healthcenter/<pid>/configuration/<name>        configuration after a change
 *   ibm/healthcenter/<pid>/heartbeat, .../will         liveness, and the broker's notice of our end
 */
#define MQTT_BASE "ibm/healthcenter"
static int mq = -1;
static char mqTopic[64];

static void mqLength(Buf *b, size_t n) {
    do {
        unsigned char digit = n % 128;
        n /= 128;
        if (n > 0) digit |= 0x80;
        bufAdd(b, (const char *) &digit, 1);
    } while (n > 0);
}

static void mqString(Buf *b, const char *s, size_t n) {
    unsigned char len[2] = { (unsigned char) (n >> 8), (unsigned char) n };
    bufAdd(b, (const char *) len, 2);
    bufAdd(b, s, n);
}

/* one packet: type byte, remaining length, body */
static int mqSend(unsigned char type, Buf *body) {
    Buf packet = { NULL, 0, 0 };
    bufAdd(&packet, (const char *) &type, 1);
    mqLength(&packet, body->len);
    bufAdd(&packet, body->data ? body->data : "", body->len);
    size_t done = 0;
    while (done < packet.len) {
        ssize_t n = write(mq, packet.data + done, packet.len - done);
        if (n <= 0) break;
        done += (size_t) n;
    }
    free(packet.data);
    free(body->data);
    body->data = NULL;
    body->len = body->cap = 0;
    return done == packet.len ? 0 : -1;
}

static int mqPublish(const char *topic, const char *data, size_t len) {
    Buf body = { NULL, 0, 0 };
    mqString(&body, topic, strlen(topic));
    bufAdd(&body, data ? data : "", len);
    return mqSend(0x30, &body);
}

static int mqSubscribe(const char *topic, int id) {
    Buf body = { NULL, 0, 0 };
    unsigned char header[2] = { (unsigned char) (id >> 8), (unsigned char) id }, qos = 0;
    bufAdd(&body, (const char *) header, 2);
    mqString(&body, topic, strlen(topic));
    bufAdd(&body, (const char *) &qos, 1);
    return mqSend(0x82, &body);
}

static int readFully(unsigned char *buffer, size_t n) {
    size_t done = 0;
    while (done < n) {
        ssize_t r = read(mq, buffer + done, n - done);
        if (r <= 0) return -1;
        done += (size_t) r;
    }
    return 0;
}

/* the next packet: its type byte, and its body in *body (caller frees) */
static int mqReceive(unsigned char *type, unsigned char **body, size_t *len) {
    unsigned char byte;
    size_t n = 0, shift = 0;
    if (readFully(type, 1) != 0) return -1;
    do {
        if (readFully(&byte, 1) != 0) return -1;
        n += (size_t) (byte & 0x7f) << shift;
        shift += 7;
    } while (byte & 0x80);
    *body = malloc(n + 1);
    *len = n;
    if (*body == NULL || readFully(*body, n) != 0) return -1;
    (*body)[n] = '\0';
    return 0;
}

static int mqConnect(const char *broker) {
    char host[256];
    snprintf(host, sizeof host, "%s", broker);
    char *colon = strrchr(host, ':');
    const char *port = "1883";
    if (colon != NULL) { *colon = '\0'; port = colon + 1; }
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (struct addrinfo *a = res; a != NULL && mq < 0; a = a->ai_next) {
        mq = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (mq >= 0 && connect(mq, a->ai_addr, a->ai_addrlen) != 0) { close(mq); mq = -1; }
    }
    freeaddrinfo(res);
    if (mq < 0) return -1;
    char clientId[32], will[96];
    snprintf(clientId, sizeof clientId, "HCAgent_%d", (int) getpid());
    snprintf(will, sizeof will, "%s/will", mqTopic);
    Buf body = { NULL, 0, 0 };
    mqString(&body, "MQTT", 4);
    unsigned char flags[4] = { 4, 0x06, 0, 60 }; /* level 4; clean session and will; keep alive 60 s */
    bufAdd(&body, (const char *) flags, 4);
    mqString(&body, clientId, strlen(clientId));
    mqString(&body, will, strlen(will));
    mqString(&body, "ended", 5);
    unsigned char type, *ack = NULL;
    size_t len;
    if (mqSend(0x10, &body) != 0 || mqReceive(&type, &ack, &len) != 0 || (type >> 4) != 2 || len < 2 || ack[1] != 0) {
        free(ack);
        close(mq);
        mq = -1;
        return -1;
    }
    free(ack);
    char commands[96];
    snprintf(commands, sizeof commands, MQTT_BASE "/agent/%d/#", (int) getpid());
    mqSubscribe(MQTT_BASE "/identify", 1);
    mqSubscribe(commands, 2);
    return 0;
}

static void mqHandle(JNIEnv *env, const char *topic, const char *payload, size_t len) {
    char topicBuf[256];
    if (strcmp(topic, MQTT_BASE "/identify") == 0) {
        char host[128] = "", id[256];
        gethostname(host, sizeof host - 1);
        int n = snprintf(id, sizeof id, "%s\n%d@%s", mqTopic, (int) getpid(), host);
        mqPublish(MQTT_BASE "/id", id, (size_t) n);
        return;
    }
    char prefix[64];
    int n = snprintf(prefix, sizeof prefix, MQTT_BASE "/agent/%d/", (int) getpid());
    if (strncmp(topic, prefix, (size_t) n) != 0) return;
    const char *name = topic + n;
    if (strcmp(name, "datasources") == 0) {
        for (int p = 0; p < PROVIDER_COUNT; p++) {
            Buf b = { NULL, 0, 0 };
            bufFmt(&b, "%s,", providers[p]);
            sourceConfig(p, &b);
            snprintf(topicBuf, sizeof topicBuf, "%s/%s/datasource", mqTopic, payload);
            mqPublish(topicBuf, b.data, b.len);
            free(b.data);
        }
    } else if (strcmp(name, "history") == 0) {
        Buf b = { NULL, 0, 0 };
        produce(env, 0, 1, &b);
        snprintf(topicBuf, sizeof topicBuf, "%s/%s/history/%s", mqTopic, payload, providers[0]);
        if (b.len > 0) mqPublish(topicBuf, b.data, b.len);
        free(b.data);
        snprintf(topicBuf, sizeof topicBuf, "%s/%s/history/end", mqTopic, payload);
        mqPublish(topicBuf, "", 0);
    } else {
        int p = providerIndex(name);
        if (p < 0) return;
        command(env, p, payload);
        Buf b = { NULL, 0, 0 };
        sourceConfig(p, &b);
        snprintf(topicBuf, sizeof topicBuf, "%s/configuration/%s", mqTopic, providers[p]);
        mqPublish(topicBuf, b.data, b.len);
        free(b.data);
    }
    (void) len;
}

static void *mqttMain(void *arg) {
    char *broker = arg;
    JNIEnv *env = NULL;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK) return NULL;
    snprintf(mqTopic, sizeof mqTopic, MQTT_BASE "/%d", (int) getpid());
    long long next[PROVIDER_COUNT] = { 0 }, nextBeat = 0;
    for (;;) {
        if (mq < 0) {
            if (mqConnect(broker) != 0) { sleep(5); continue; }
            fprintf(stderr, "healthcenter: publishing to MQTT broker %s as %s\n", broker, mqTopic);
        }
        struct pollfd pfd = { mq, POLLIN, 0 };
        if (poll(&pfd, 1, 500) > 0) {
            unsigned char type, *body = NULL;
            size_t len;
            if (mqReceive(&type, &body, &len) != 0) {
                free(body);
                close(mq);
                mq = -1;
                continue;
            }
            if ((type >> 4) == 3 && len >= 2) { /* PUBLISH, QoS 0: topic then payload */
                size_t topicLen = ((size_t) body[0] << 8) | body[1];
                if (topicLen + 2 <= len) {
                    char *topic = strndup((char *) body + 2, topicLen);
                    mqHandle(env, topic, (char *) body + 2 + topicLen, len - 2 - topicLen);
                    free(topic);
                }
            }
            free(body);
        }
        long long now = nowMillis();
        for (int p = 1; p < PROVIDER_COUNT; p++) { /* the environment goes out with the history */
            if (now < next[p]) continue;
            next[p] = now + intervals[p] * 1000LL;
            Buf b = { NULL, 0, 0 };
            produce(env, p, 1, &b);
            if (b.len > 0) {
                char topic[96];
                snprintf(topic, sizeof topic, "%s/%s", mqTopic, providers[p]);
                mqPublish(topic, b.data, b.len);
            }
            free(b.data);
        }
        if (now >= nextBeat) {
            char topic[96];
            Buf ping = { NULL, 0, 0 };
            nextBeat = now + 10000;
            snprintf(topic, sizeof topic, "%s/heartbeat", mqTopic);
            mqPublish(topic, "", 0);
            mqSend(0xc0, &ping);
        }
    }
    return NULL;
}

static void startMqtt(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "com.ibm.java.diagnostics.healthcenter.mqtt.broker"));
    if (value == NULL) return;
    const char *broker = (*env)->GetStringUTFChars(env, value, NULL);
    pthread_t thread;
    pthread_create(&thread, NULL, mqttMain, strdup(broker));
    pthread_detach(thread);
    (*env)->ReleaseStringUTFChars(env, value, broker);
}

/* ---------- start-up ---------- */

static jint launch(JNIEnv *env) {
    pthread_mutex_lock(&lock);
    int already = launched;
    launched = 1;
    pthread_mutex_unlock(&lock);
    if (already) return 0;
    jclass launcher = (*env)->FindClass(env, PKG "mbean/HCLaunchMBean");
    jmethodID main = launcher ? (*env)->GetStaticMethodID(env, launcher, "main", "([Ljava/lang/String;)V") : NULL;
    if (main == NULL) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        fprintf(stderr, "healthcenter: agent classes not found on the class path\n");
        return JNI_ERR;
    }
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray args = (*env)->NewObjectArray(env, 2, stringClass, NULL);
    char pid[32];
    snprintf(pid, sizeof pid, "%d", (int) getpid());
    (*env)->SetObjectArrayElement(env, args, 0, (*env)->NewStringUTF(env, pid));
    (*env)->SetObjectArrayElement(env, args, 1, (*env)->NewStringUTF(env, agentOptions ? agentOptions : ""));
    (*env)->CallStaticVoidMethod(env, launcher, main, args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    startMqtt(env);
    return 0;
}

static void JNICALL vmInit(jvmtiEnv *ti, JNIEnv *env, jthread thread) {
    launch(env);
}

static jint setUp(JavaVM *vm, char *options) {
    jvm = vm;
    free(agentOptions);
    agentOptions = strdup(options ? options : "");
    if (jvmti == NULL && (*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) return JNI_ERR;
    jvmtiCapabilities caps;
    memset(&caps, 0, sizeof caps);
    caps.can_tag_objects = 1;
    (*jvmti)->AddCapabilities(jvmti, &caps);
    return JNI_OK;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    if (setUp(vm, options) != JNI_OK) return JNI_ERR;
    jvmtiEventCallbacks callbacks;
    memset(&callbacks, 0, sizeof callbacks);
    callbacks.VMInit = vmInit;
    (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks);
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_VM_INIT, NULL);
    return JNI_OK;
}

JNIEXPORT jint JNICALL Agent_OnAttach(JavaVM *vm, char *options, void *reserved) {
    JNIEnv *env;
    if (setUp(vm, options) != JNI_OK) return JNI_ERR;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    return launch(env);
}
