/*
 * Stand-in for the z/OS native library JrioOS390 (libJrioOS390.so), which no registry serves: the JNI natives of
 * the recordio drivers' NativeSeqFile, NativeCatalog, NativeVtoc, NativePdsDirectory and NativeKeyFile, over plain
 * files in the folder named by the system property jrio.datasets (default: the working folder).
 *
 * A data set NAME is the file NAME, a PDS the folder NAME with one file per member, and NAME.attr beside it keeps
 * the attributes: "dsorg=PS|PO|VS recfm=FB|VB lrecl=N blksize=N" and, for a keyed (VSAM KSDS) cluster, which is
 * defined by writing that file, "keylen=N keyoff=N". FB data is the records end to end; VB and keyed data are
 * blocks of a 4-byte block descriptor word and records each behind a 4-byte record descriptor word (both lengths
 * count the descriptor word); keyed records are kept in key order. An open data set is held in memory and written
 * back when it is flushed or closed. Errors fill in the NativeException handed in and throw it.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define ERR_CHK_TOKEN 0x4A52494F  /* "JRIO" */
#define MAX_HANDLES 256
#define MAX_DDS 256
#define DIR_BLOCK 256
#define MISSING_READ 76           /* errno the keyed NativeException maps to MissingPriorReadException */
#define VSAM_OP_FAILED 8
#define VSAM_DUPLICATE_KEY 8
#define VSAM_ILLEGAL_KEY_CHG 96
#define VSAM_LAST_OP_PUT 115

typedef struct { char dsorg[4], recfm[4]; int lrecl, blksize, keylen, keyoff; } attr_t;
typedef struct { unsigned char *d; int n; } rec_t;
typedef struct {
  char path[PATH_MAX];            /* data file (sequential data set, member or cluster) */
  attr_t a;
  int dir;                        /* a PDS opened without member: its records are the directory blocks */
  char (*names)[9]; int nnames;   /* the PDS's members */
  rec_t *r; int n, cap, cur, last, canwrite, dirty;
} handle_t;

static handle_t *handles[MAX_HANDLES];
static char dds[MAX_DDS][64];     /* DD:SYSnnnnn allocated by enq -> data set name */

/* ---- errors ---- */

static void fail(JNIEnv *env, jobject msg, int err, int fdbk, int rc, int op) {
  jclass c = (*env)->GetObjectClass(env, msg);
  jmethodID m = (*env)->GetMethodID(env, c, "setIOException", "(II)V");
  if (m) (*env)->CallVoidMethod(env, msg, m, err, 0);
  if (fdbk) {
    m = (*env)->GetMethodID(env, c, "setAmrc", "(IIII)V");   /* keyed NativeException only */
    if (m) (*env)->CallVoidMethod(env, msg, m, fdbk, rc, op, 0);
    else (*env)->ExceptionClear(env);
  }
  (*env)->Throw(env, (jthrowable) msg);
}

/* ---- names and files ---- */

static void root(JNIEnv *env, char *out) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "jrio.datasets"));
  strcpy(out, ".");
  if (v) {
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(out, PATH_MAX, "%s", s);
    (*env)->ReleaseStringUTFChars(env, v, s);
  }
}

/* name (trimmed of blanks and NULs, a DD name allocated by enq resolved, quotes dropped) -> base and member */
static void split(const char *name, char *base, char *member) {
  char s[128], *p;
  int i;
  snprintf(s, sizeof s, "%s", name);
  for (i = strlen(s); i > 0 && (s[i - 1] == ' ' || s[i - 1] == '\0'); i--) s[i - 1] = '\0';
  if (strncmp(s, "DD:", 3) == 0)
    for (i = 0; i < MAX_DDS; i++)
      if (dds[i][0] && strcmp(s, dds[i]) == 0) { snprintf(s, sizeof s, "%s", dds[i] + strlen(dds[i]) + 1); break; }
  for (p = s, i = 0; *p; p++) if (*p != '\'') s[i++] = *p;
  s[i] = '\0';
  member[0] = '\0';
  if ((p = strchr(s, '(')) != NULL) {
    *p = '\0';
    snprintf(member, 9, "%s", p + 1);
    if ((p = strchr(member, ')')) != NULL) *p = '\0';
  }
  strcpy(base, s);
}

static void bytes_name(JNIEnv *env, jbyteArray b, char *out) {
  int n = (*env)->GetArrayLength(env, b);
  if (n > 127) n = 127;
  (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) out);
  out[n] = '\0';
}

static int read_attr(JNIEnv *env, const char *base, attr_t *a) {
  char path[PATH_MAX + 200], key[32];
  int v;
  FILE *f;
  root(env, path);
  snprintf(path + strlen(path), 200, "/%s.attr", base);
  memset(a, 0, sizeof *a);
  if ((f = fopen(path, "r")) == NULL) return 0;
  strcpy(a->dsorg, "PS"); strcpy(a->recfm, "FB"); a->lrecl = 80;
  while (fscanf(f, " %31[a-z]=", key) == 1) {
    if (strcmp(key, "dsorg") == 0 || strcmp(key, "recfm") == 0) {
      if (fscanf(f, "%3s", strcmp(key, "dsorg") == 0 ? a->dsorg : a->recfm) != 1) break;
    } else if (fscanf(f, "%d", &v) == 1) {
      if (strcmp(key, "lrecl") == 0) a->lrecl = v;
      else if (strcmp(key, "blksize") == 0) a->blksize = v;
      else if (strcmp(key, "keylen") == 0) a->keylen = v;
      else if (strcmp(key, "keyoff") == 0) a->keyoff = v;
    }
  }
  fclose(f);
  if (a->blksize < a->lrecl) a->blksize = a->recfm[0] == 'V' ? a->lrecl + 4 : a->lrecl;
  return 1;
}

static int write_attr(JNIEnv *env, const char *base, const attr_t *a) {
  char path[PATH_MAX + 200];
  FILE *f;
  root(env, path);
  snprintf(path + strlen(path), 200, "/%s.attr", base);
  if ((f = fopen(path, "w")) == NULL) return -1;
  fprintf(f, "dsorg=%s recfm=%s lrecl=%d blksize=%d\n", a->dsorg, a->recfm, a->lrecl, a->blksize);
  return fclose(f);
}

static void ds_path(JNIEnv *env, const char *base, const char *member, char *out) {
  root(env, out);
  snprintf(out + strlen(out), 200, "/%s%s%s", base, member[0] ? "/" : "", member);
}

/* ---- records ---- */

static void add(handle_t *h, int at, const unsigned char *d, int n) {
  if (h->n == h->cap) { h->cap = h->cap ? 2 * h->cap : 64; h->r = realloc(h->r, h->cap * sizeof(rec_t)); }
  memmove(h->r + at + 1, h->r + at, (h->n - at) * sizeof(rec_t));
  h->r[at].d = malloc(n > 0 ? n : 1);
  memcpy(h->r[at].d, d, n);
  h->r[at].n = n;
  h->n++;
}

static void drop(handle_t *h, int at) {
  free(h->r[at].d);
  memmove(h->r + at, h->r + at + 1, (h->n - at - 1) * sizeof(rec_t));
  h->n--;
}

static void load(handle_t *h) {
  FILE *f = fopen(h->path, "rb");
  unsigned char *b;
  long size, off = 0;
  if (f == NULL) return;
  fseek(f, 0, SEEK_END); size = ftell(f); rewind(f);
  b = malloc(size + 1);
  size = fread(b, 1, size, f);
  fclose(f);
  if (h->a.recfm[0] == 'F') {
    for (; off + h->a.lrecl <= size; off += h->a.lrecl) add(h, h->n, b + off, h->a.lrecl);
  } else {
    while (off + 4 <= size) {
      long bdw = (b[off] << 8) | b[off + 1], p = off + 4;
      if (bdw < 4 || off + bdw > size) break;
      while (p + 4 <= off + bdw) {
        int rdw = (b[p] << 8) | b[p + 1];
        if (rdw < 4 || p + rdw > off + bdw) break;
        add(h, h->n, b + p + 4, rdw - 4);
        p += rdw;
      }
      off += bdw;
    }
  }
  free(b);
}

/* bytes of one block from record i on (FB: records end to end; VB: BDW and RDWs), at most max; *count records */
static int block(handle_t *h, int i, unsigned char *out, int max, int *count) {
  int len = 0, k = 0;
  if (h->a.recfm[0] == 'F') {
    int per = h->a.blksize / h->a.lrecl;
    for (; i + k < h->n && k < (per > 0 ? per : 1) && len + h->r[i + k].n <= max; k++) {
      memcpy(out + len, h->r[i + k].d, h->r[i + k].n);
      len += h->r[i + k].n;
    }
  } else {
    len = 4;
    for (; i + k < h->n; k++) {
      int n = h->r[i + k].n;
      if (k > 0 && len + 4 + n > h->a.blksize) break;
      if (len + 4 + n > max) break;
      out[len] = (n + 4) >> 8; out[len + 1] = (n + 4) & 0xFF; out[len + 2] = out[len + 3] = 0;
      memcpy(out + len + 4, h->r[i + k].d, n);
      len += 4 + n;
    }
    if (k == 0) len = 0;
    else { out[0] = len >> 8; out[1] = len & 0xFF; out[2] = out[3] = 0; }
  }
  *count = k;
  return len;
}

static int save(handle_t *h) {
  FILE *f;
  int i, k, len, max = h->a.blksize > h->a.lrecl ? h->a.blksize : h->a.lrecl;
  unsigned char *b;
  for (i = 0; i < h->n; i++) if (h->r[i].n + 8 > max) max = h->r[i].n + 8;
  b = malloc(max);
  i = 0;
  if ((f = fopen(h->path, "wb")) == NULL) { free(b); return -1; }
  while (i < h->n) {
    if (h->a.recfm[0] == 'F') {   /* each record padded or cut to the record length */
      memset(b, 0, h->a.lrecl);
      memcpy(b, h->r[i].d, h->r[i].n < h->a.lrecl ? h->r[i].n : h->a.lrecl);
      fwrite(b, 1, h->a.lrecl, f);
      i++;
      continue;
    }
    len = block(h, i, b, max, &k);
    fwrite(b, 1, len, f);
    i += k;
  }
  free(b);
  h->dirty = 0;
  return fclose(f);
}

static int namecmp(const void *a, const void *b) { return strcmp((const char *) a, (const char *) b); }

static unsigned char ebcdic(char c) {  /* member names are kept in the directory in code page 1047 */
  if (c >= 'A' && c <= 'I') return 0xC1 + c - 'A';
  if (c >= 'J' && c <= 'R') return 0xD1 + c - 'J';
  if (c >= 'S' && c <= 'Z') return 0xE2 + c - 'S';
  if (c >= '0' && c <= '9') return 0xF0 + c - '0';
  return c == '$' ? 0x5B : c == '#' ? 0x7B : c == '@' ? 0x7C : 0x40;
}

/* the PDS directory as 256-byte blocks: a 2-byte count of used bytes, then 12-byte entries (8-byte name, TTR, info
   byte without user data), the last entry named by eight X'FF' */
static void directory(handle_t *h, const char *folder) {
  DIR *d = opendir(folder);
  struct dirent *e;
  unsigned char blk[DIR_BLOCK];
  int i, j, used = 2;
  while (d && (e = readdir(d)) != NULL)
    if (e->d_name[0] != '.' && strlen(e->d_name) <= 8) {
      h->names = realloc(h->names, (h->nnames + 1) * sizeof *h->names);
      strcpy(h->names[h->nnames++], e->d_name);
    }
  if (d) closedir(d);
  qsort(h->names, h->nnames, sizeof *h->names, namecmp);
  memset(blk, 0, sizeof blk);
  for (i = 0; i <= h->nnames; i++) {
    if (used + 12 > DIR_BLOCK) {
      blk[0] = used >> 8; blk[1] = used & 0xFF;
      add(h, h->n, blk, DIR_BLOCK);
      memset(blk, 0, sizeof blk); used = 2;
    }
    for (j = 0; j < 8; j++)
      blk[used + j] = i == h->nnames ? 0xFF : j < (int) strlen(h->names[i]) ? ebcdic(h->names[i][j]) : 0x40;
    blk[used + 10] = i + 1;   /* TTR */
    used += 12;
  }
  blk[0] = used >> 8; blk[1] = used & 0xFF;
  add(h, h->n, blk, DIR_BLOCK);
}

static handle_t *get(JNIEnv *env, jint token, jobject msg) {
  if (token > 0 && token < MAX_HANDLES && handles[token]) return handles[token];
  fail(env, msg, EBADF, 0, 0, 0);
  return NULL;
}

static int keycmp(handle_t *h, const rec_t *r, const unsigned char *key, int n) {
  int avail = r->n - h->a.keyoff, c;
  if (n > h->a.keylen) n = h->a.keylen;
  if (avail < 0) avail = 0;
  c = memcmp(r->d + h->a.keyoff, key, avail < n ? avail : n);
  return c ? c : avail < n ? -1 : 0;
}

static int first_ge(handle_t *h, const unsigned char *key, int n) {
  int i = 0;
  while (i < h->n && keycmp(h, &h->r[i], key, n) < 0) i++;
  return i;
}

static int put(JNIEnv *env, handle_t *h, const unsigned char *d, int n, jobject msg) {
  if (!h->canwrite) { fail(env, msg, EBADF, 0, 0, 0); return -1; }
  if (h->a.dsorg[0] == 'V') {                    /* keyed: inserted in key order */
    const unsigned char *key = n > h->a.keyoff ? d + h->a.keyoff : d;
    int kn = n - h->a.keyoff, i = first_ge(h, key, kn);
    if (i < h->n && keycmp(h, &h->r[i], key, kn) == 0) {
      fail(env, msg, EIO, VSAM_DUPLICATE_KEY, VSAM_OP_FAILED, VSAM_LAST_OP_PUT);
      return -1;
    }
    add(h, i, d, n);
    h->cur = i + 1;
  } else if (h->cur < h->n) {                    /* update in place */
    drop(h, h->cur);
    add(h, h->cur++, d, n);
  } else {
    add(h, h->n, d, n);
    h->cur = h->n;
  }
  h->last = -1;
  h->dirty = 1;
  return 0;
}

/* ---- NativeSeqFile ---- */

#define SEQ(name) Java_com_ibm_recordio_os390nonvsam_NativeSeqFile_##name

JNIEXPORT jint JNICALL SEQ(getErrChkToken)(JNIEnv *env, jclass c, jboolean errCheck) { return ERR_CHK_TOKEN; }

JNIEXPORT jint JNICALL SEQ(open)(JNIEnv *env, jclass c, jstring jname, jstring jmode, jobject msg, jboolean errCheck) {
  const char *name = (*env)->GetStringUTFChars(env, jname, NULL), *mode = (*env)->GetStringUTFChars(env, jmode, NULL);
  char base[128], member[16], folder[PATH_MAX + 200], fmode[8];
  const char *p;
  attr_t a;
  handle_t *h;
  int token, err = 0, write;
  struct stat st;
  split(name, base, member);
  sscanf(mode, " %7[^, ]", fmode);
  write = strchr(fmode, 'r') == NULL;
  for (token = 1; token < MAX_HANDLES && handles[token]; token++) ;
  if (!read_attr(env, base, &a)) {
    if (!write) err = ENOENT;
    else {                                       /* a new data set takes its attributes from the mode */
      memset(&a, 0, sizeof a);
      strcpy(a.dsorg, member[0] ? "PO" : "PS");
      p = strstr(mode, "recfm=");
      strcpy(a.recfm, p && (p[6] == 'v' || p[6] == 'V') ? "VB" : "FB");
      a.lrecl = (p = strstr(mode, "lrecl=")) != NULL ? atoi(p + 6) : 80;
      a.blksize = (p = strstr(mode, "blksize=")) != NULL ? atoi(p + 8) : 0;
      if (a.lrecl <= 0) a.lrecl = 80;
      if (a.blksize < a.lrecl) a.blksize = a.recfm[0] == 'V' ? (a.lrecl + 4 > 6144 ? a.lrecl + 4 : 6144)
                                                               : (6080 / a.lrecl > 0 ? 6080 / a.lrecl : 1) * a.lrecl;
      ds_path(env, base, "", folder);
      if (member[0] && mkdir(folder, 0777) != 0) err = errno;
      if (!err && write_attr(env, base, &a) != 0) err = errno;
    }
  }
  if (!err && member[0] && a.dsorg[1] != 'O') err = ENOTDIR;
  if (!err && !member[0] && a.dsorg[1] == 'O' && write) err = EISDIR;
  if (!err && token == MAX_HANDLES) err = EMFILE;
  ds_path(env, base, member, folder);
  if (!err && member[0] && !write && stat(folder, &st) != 0) err = ENOENT;
  (*env)->ReleaseStringUTFChars(env, jname, name);
  (*env)->ReleaseStringUTFChars(env, jmode, mode);
  if (err) { fail(env, msg, err, 0, 0, 0); return 0; }
  h = calloc(1, sizeof *h);
  h->a = a;
  h->last = -1;
  snprintf(h->path, PATH_MAX, "%s", folder);
  h->canwrite = write || strchr(fmode, '+') != NULL;
  if (!member[0] && a.dsorg[1] == 'O') h->dir = 1, directory(h, folder);
  else if (fmode[0] == 'w') h->dirty = 1;        /* emptied */
  else load(h);
  if (fmode[0] == 'a') h->cur = h->n;
  if (h->dirty) save(h);
  handles[token] = h;
  return token;
}

JNIEXPORT void JNICALL SEQ(close)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  int err = 0;
  if (!h) return;
  if (h->dirty && save(h) != 0) err = errno;
  while (h->n) drop(h, h->n - 1);
  free(h->r); free(h->names); free(h);
  handles[token] = NULL;
  if (err) fail(env, msg, err, 0, 0, 0);
}

JNIEXPORT void JNICALL SEQ(fflush)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  if (h && h->dirty && save(h) != 0) fail(env, msg, errno, 0, 0, 0);
}

JNIEXPORT void JNICALL SEQ(seek)(JNIEnv *env, jclass c, jint token, jint offset, jobject msg, jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  if (!h) return;
  if (offset < 0 || offset > h->n) { fail(env, msg, EINVAL, 0, 0, 0); return; }
  h->cur = offset; h->last = -1;
}

JNIEXPORT void JNICALL SEQ(positionCursorBeforeFirst)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean e) {
  handle_t *h = get(env, token, msg);
  if (h) h->cur = 0, h->last = -1;
}

JNIEXPORT void JNICALL SEQ(positionCursorAfterLast)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean e) {
  handle_t *h = get(env, token, msg);
  if (h) h->cur = h->n, h->last = -1;
}

JNIEXPORT void JNICALL SEQ(positionCursorNext)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean e) {
  handle_t *h = get(env, token, msg);
  if (h && h->cur < h->n) h->cur++, h->last = -1;
}

JNIEXPORT void JNICALL SEQ(positionCursorPrevious)(JNIEnv *env, jclass c, jint token, jobject msg, jboolean e) {
  handle_t *h = get(env, token, msg);
  if (h && h->cur > 0) h->cur--, h->last = -1;
}

/* the record under the cursor into b (the int argument is the caller's error check token); -1 at the end */
JNIEXPORT jint JNICALL SEQ(readNext)(JNIEnv *env, jclass c, jbyteArray b, jint token, jint chk, jobject msg,
                                     jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  int n;
  if (!h) return -1;
  if (h->cur >= h->n) return -1;
  n = h->r[h->cur].n;
  if (n > (*env)->GetArrayLength(env, b)) n = (*env)->GetArrayLength(env, b);
  (*env)->SetByteArrayRegion(env, b, 0, n, (jbyte *) h->r[h->cur].d);
  h->last = h->cur++;
  return n;
}

JNIEXPORT jint JNICALL SEQ(readNextBlock)(JNIEnv *env, jclass c, jbyteArray b, jint token, jint chk, jobject msg,
                                          jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  int max, len, k;
  unsigned char *out;
  if (!h) return -1;
  if (h->cur >= h->n) return -1;
  max = (*env)->GetArrayLength(env, b);
  out = malloc(max + 1);
  len = block(h, h->cur, out, max, &k);
  if (k == 0) { free(out); fail(env, msg, EFBIG, 0, 0, 0); return -1; }
  (*env)->SetByteArrayRegion(env, b, 0, len, (jbyte *) out);
  free(out);
  h->cur += k;
  return len;
}

JNIEXPORT void JNICALL SEQ(write)(JNIEnv *env, jclass c, jbyteArray b, jint token, jint chk, jobject msg,
                                  jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  jbyte *d;
  if (!h) return;
  d = (*env)->GetByteArrayElements(env, b, NULL);
  put(env, h, (unsigned char *) d, (*env)->GetArrayLength(env, b), msg);
  (*env)->ReleaseByteArrayElements(env, b, d, JNI_ABORT);
}

/* a block of fixed records, end to end */
JNIEXPORT void JNICALL SEQ(writeBlock)(JNIEnv *env, jclass c, jbyteArray b, jint token, jint chk, jobject msg,
                                       jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  jbyte *d;
  int n, off;
  if (!h) return;
  d = (*env)->GetByteArrayElements(env, b, NULL);
  n = (*env)->GetArrayLength(env, b);
  for (off = 0; off < n; off += h->a.lrecl)
    if (put(env, h, (unsigned char *) d + off, n - off < h->a.lrecl ? n - off : h->a.lrecl, msg) != 0) break;
  (*env)->ReleaseByteArrayElements(env, b, d, JNI_ABORT);
}

/* a variable block as the output stream builds it: the BDW holds the block length, each RDW its record length */
JNIEXPORT void JNICALL SEQ(writeBlockVb)(JNIEnv *env, jclass c, jbyteArray b, jint token, jint chk, jobject msg,
                                         jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  unsigned char *d;
  int n, p = 4;
  if (!h) return;
  d = (unsigned char *) (*env)->GetByteArrayElements(env, b, NULL);
  n = (*env)->GetArrayLength(env, b);
  if (n >= 4 && ((d[0] << 8) | d[1]) < n) n = (d[0] << 8) | d[1];
  while (p + 4 <= n) {
    int len = ((d[p] << 8) | d[p + 1]) - 4;
    if (p + 4 + len > n) len = n - p - 4;
    if (len < 0 || put(env, h, d + p + 4, len, msg) != 0) break;
    p += 4 + len;
  }
  (*env)->ReleaseByteArrayElements(env, b, (jbyte *) d, JNI_ABORT);
}

JNIEXPORT jint JNICALL SEQ(delete)(JNIEnv *env, jclass c, jbyteArray jname, jobject msg, jboolean errCheck) {
  char name[128], base[128], member[16], path[PATH_MAX + 200];
  bytes_name(env, jname, name);
  split(name, base, member);
  ds_path(env, base, member, path);
  if (member[0]) return unlink(path);
  if (rmdir(path) != 0 && unlink(path) != 0 && errno != ENOENT) return -1;
  strcat(path, ".attr");
  return unlink(path);
}

JNIEXPORT void JNICALL SEQ(rename)(JNIEnv *env, jclass c, jbyteArray jfrom, jbyteArray jto, jobject msg,
                                   jboolean errCheck) {
  char name[128], base[128], member[16], from[PATH_MAX + 200], to[PATH_MAX + 200];
  attr_t a;
  int err = 0;
  bytes_name(env, jfrom, name);
  split(name, base, member);
  ds_path(env, base, member, from);
  bytes_name(env, jto, name);
  split(name, base, member);
  ds_path(env, base, member, to);
  if (!member[0] && read_attr(env, base, &a)) err = EEXIST;
  else if (rename(from, to) != 0 && (member[0] || errno != ENOENT)) err = errno;
  if (err) { fail(env, msg, err, 0, 0, 0); return; }
  if (!member[0]) {
    strcat(from, ".attr"); strcat(to, ".attr");
    rename(from, to);
  }
}

JNIEXPORT jstring JNICALL SEQ(enq)(JNIEnv *env, jclass c, jstring resource, jstring controlInfo, jstring scope,
                                   jobject msg, jboolean errCheck) {
  const char *r = (*env)->GetStringUTFChars(env, resource, NULL);
  int i;
  for (i = 0; i < MAX_DDS && dds[i][0]; i++) ;
  if (i == MAX_DDS) { (*env)->ReleaseStringUTFChars(env, resource, r); return (*env)->NewStringUTF(env, "ESE"); }
  snprintf(dds[i], sizeof dds[i], "DD:SYS%05d", i + 1);
  snprintf(dds[i] + strlen(dds[i]) + 1, sizeof dds[i] - strlen(dds[i]) - 1, "%s", r);
  (*env)->ReleaseStringUTFChars(env, resource, r);
  return (*env)->NewStringUTF(env, dds[i]);
}

JNIEXPORT jint JNICALL SEQ(deq)(JNIEnv *env, jclass c, jstring resource, jstring ddname, jint option, jobject msg,
                                jboolean errCheck) {
  const char *dd = (*env)->GetStringUTFChars(env, ddname, NULL);
  int i;
  for (i = 0; i < MAX_DDS; i++) if (dds[i][0] && strcmp(dds[i], dd) == 0) dds[i][0] = '\0';
  (*env)->ReleaseStringUTFChars(env, ddname, dd);
  return 0;
}

JNIEXPORT jbyteArray JNICALL SEQ(strerror)(JNIEnv *env, jclass c, jint err, jobject msg, jboolean errCheck) {
  const char *s = strerror(err);
  jbyteArray b = (*env)->NewByteArray(env, strlen(s));
  (*env)->SetByteArrayRegion(env, b, 0, strlen(s), (const jbyte *) s);
  return b;
}

/* ---- NativeCatalog and NativeVtoc: computed from the folder ---- */

/* the cataloged data set names (NAME.attr files), sorted */
static int catalog(JNIEnv *env, char (**names)[45]) {
  char dir[PATH_MAX];
  DIR *d;
  struct dirent *e;
  int n = 0;
  *names = NULL;
  root(env, dir);
  if ((d = opendir(dir)) == NULL) return 0;
  while ((e = readdir(d)) != NULL) {
    int len = strlen(e->d_name) - 5;
    if (len > 0 && len <= 44 && strcmp(e->d_name + len, ".attr") == 0) {
      *names = realloc(*names, (n + 1) * sizeof **names);
      snprintf((*names)[n++], 45, "%.*s", len, e->d_name);
    }
  }
  closedir(d);
  qsort(*names, n, sizeof **names, namecmp);
  return n;
}

static void trim_bytes(JNIEnv *env, jbyteArray b, char *out) {
  int i;
  bytes_name(env, b, out);
  for (i = strlen(out); i > 0 && out[i - 1] == ' '; i--) out[i - 1] = '\0';
}

/* high level qualifiers after start, as 8-byte blank-padded entries */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_recordio_os390nonvsam_NativeCatalog_listHighLevelQualifiers
  (JNIEnv *env, jclass c, jbyteArray jstart, jint maxCount, jobject msg, jboolean errCheck) {
  char (*names)[45], start[128], prev[9] = "", hlq[9];
  int n = catalog(env, &names), i, count = 0;
  char *out = malloc(8 * (n + 1));
  jbyteArray b;
  trim_bytes(env, jstart, start);
  for (i = 0; i < n && count < maxCount; i++) {
    snprintf(hlq, sizeof hlq, "%.*s", (int) strcspn(names[i], "."), names[i]);
    if (strcmp(hlq, start) <= 0 || strcmp(hlq, prev) == 0) continue;
    memset(out + 8 * count, ' ', 8);
    memcpy(out + 8 * count++, hlq, strlen(hlq));
    strcpy(prev, hlq);
  }
  b = (*env)->NewByteArray(env, 8 * count);
  (*env)->SetByteArrayRegion(env, b, 0, 8 * count, (jbyte *) out);
  free(out); free(names);
  return b;
}

/* data sets under the level after prevName: entries of a 2-byte header (the second byte the file type) and the
   44-byte blank-padded name, or with isDetailed the 208 bytes of a data set control block (the name, then zeros) */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_recordio_os390nonvsam_NativeCatalog_getDataSetControlBlockBytesForLevel
  (JNIEnv *env, jclass c, jbyteArray jlevel, jbyteArray jprev, jint batchSize, jboolean isDetailed, jobject msg,
   jboolean errCheck) {
  char (*names)[45], level[128], prev[128];
  int n = catalog(env, &names), i, count = 0, size = isDetailed ? 210 : 46;
  char *out = calloc(n + 1, size);
  attr_t a;
  jbyteArray b;
  trim_bytes(env, jlevel, level);
  trim_bytes(env, jprev, prev);
  strcat(level, ".");
  for (i = 0; i < n && count < batchSize; i++) {
    char *e = out + size * count;
    if (strncmp(names[i], level, strlen(level)) != 0 || strcmp(names[i], prev) <= 0) continue;
    read_attr(env, names[i], &a);
    e[1] = a.dsorg[1] == 'O' ? (char) 0x97 : a.dsorg[0] == 'V' ? (char) 0xA5 : (char) 0xA2;
    memset(e + 2, ' ', 44);
    memcpy(e + 2, names[i], strlen(names[i]));
    count++;
  }
  b = (*env)->NewByteArray(env, size * count);
  (*env)->SetByteArrayRegion(env, b, 0, size * count, (jbyte *) out);
  free(out); free(names);
  return b;
}

/* attributes: [0] PO, [1] PS, [2] VSAM, [3] fixed, [4] variable, [5] blksize, [6] lrecl, [7] spanned; the volume
   serial stays zero for a data set that does not exist */
JNIEXPORT void JNICALL Java_com_ibm_recordio_os390nonvsam_NativeVtoc_getDSAttr
  (JNIEnv *env, jclass c, jbyteArray jdsn, jintArray attributes, jbyteArray volser, jintArray fileStats,
   jobject msg, jboolean errCheck) {
  char name[128], base[128], member[16];
  attr_t a;
  jint v[8] = {0};
  trim_bytes(env, jdsn, name);
  split(name, base, member);
  if (!read_attr(env, base, &a)) return;
  v[0] = a.dsorg[1] == 'O'; v[1] = strcmp(a.dsorg, "PS") == 0; v[2] = a.dsorg[0] == 'V';
  v[3] = a.recfm[0] == 'F'; v[4] = a.recfm[0] == 'V'; v[5] = a.blksize; v[6] = a.lrecl;
  (*env)->SetIntArrayRegion(env, attributes, 0, 8, v);
  (*env)->SetByteArrayRegion(env, volser, 0, 6, (const jbyte *) "JRIO01");
}

/* the members of the PDS open under token, as 8-byte names in code page 1047 */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_recordio_os390nonvsam_NativePdsDirectory_listMembers
  (JNIEnv *env, jclass c, jint token, jobject msg, jboolean errCheck) {
  handle_t *h = get(env, token, msg);
  jbyteArray b;
  unsigned char *out;
  int i, j;
  if (!h) return NULL;
  if (!h->dir) { fail(env, msg, ENOTDIR, 0, 0, 0); return NULL; }
  out = malloc(8 * h->nnames + 1);
  for (i = 0; i < h->nnames; i++)
    for (j = 0; j < 8; j++) out[8 * i + j] = j < (int) strlen(h->names[i]) ? ebcdic(h->names[i][j]) : 0x40;
  b = (*env)->NewByteArray(env, 8 * h->nnames);
  (*env)->SetByteArrayRegion(env, b, 0, 8 * h->nnames, (jbyte *) out);
  free(out);
  return b;
}

/* ---- NativeKeyFile: the cluster's records in key order; delete and update act on the record last read ---- */

#define KEY(name) Java_com_ibm_recordio_os390vsam_NativeKeyFile_##name

JNIEXPORT jint JNICALL KEY(getErrChkToken)(JNIEnv *env, jclass c, jboolean errCheck) { return ERR_CHK_TOKEN; }

static handle_t *keyed(JNIEnv *env, jint token, jobject msg) {
  handle_t *h = get(env, token, msg);
  if (h && h->a.dsorg[0] != 'V') { fail(env, msg, EINVAL, 0, 0, 0); return NULL; }
  return h;
}

JNIEXPORT jint JNICALL KEY(delete)(JNIEnv *env, jclass c, jint token, jint chk, jobject msg, jboolean errCheck) {
  handle_t *h = keyed(env, token, msg);
  if (!h) return -1;
  if (!h->canwrite) { fail(env, msg, EBADF, 0, 0, 0); return -1; }
  if (h->last < 0) { fail(env, msg, MISSING_READ, 0, 0, 0); return -1; }
  drop(h, h->last);
  h->cur = h->last; h->last = -1; h->dirty = 1;
  return 0;
}

JNIEXPORT void JNICALL KEY(update)(JNIEnv *env, jclass c, jint token, jbyteArray b, jint chk, jobject msg,
                                   jboolean errCheck) {
  handle_t *h = keyed(env, token, msg);
  jbyte *d;
  int n, i;
  if (!h) return;
  if (!h->canwrite) { fail(env, msg, EBADF, 0, 0, 0); return; }
  if (h->last < 0) { fail(env, msg, MISSING_READ, 0, 0, 0); return; }
  d = (*env)->GetByteArrayElements(env, b, NULL);
  n = (*env)->GetArrayLength(env, b);
  i = h->last;
  if (n < h->a.keyoff || keycmp(h, &h->r[i], (unsigned char *) d + h->a.keyoff, n - h->a.keyoff) != 0)
    fail(env, msg, EIO, VSAM_ILLEGAL_KEY_CHG, VSAM_OP_FAILED, VSAM_LAST_OP_PUT);
  else {
    drop(h, i);
    add(h, i, (unsigned char *) d, n);
    h->last = -1; h->dirty = 1;
  }
  (*env)->ReleaseByteArrayElements(env, b, d, JNI_ABORT);
}

JNIEXPORT void JNICALL KEY(positionCursorBeforeFirstKey)(JNIEnv *env, jclass c, jint token, jint chk, jobject msg,
                                                         jboolean errCheck) {
  handle_t *h = keyed(env, token, msg);
  if (h) h->cur = 0, h->last = -1;
}

JNIEXPORT void JNICALL KEY(positionCursorAfterLastKey)(JNIEnv *env, jclass c, jint token, jint chk, jobject msg,
                                                       jboolean errCheck) {
  handle_t *h = keyed(env, token, msg);
  if (h) h->cur = h->n, h->last = -1;
}

/* on the first record whose key is >= the key (equal only, with equal set); 0 when positioned, -1 when none */
static jint locate(JNIEnv *env, jint token, jbyteArray jkey, jobject msg, int equal) {
  handle_t *h = keyed(env, token, msg);
  jbyte *key;
  int n, i, found;
  if (!h) return -1;
  key = (*env)->GetByteArrayElements(env, jkey, NULL);
  n = (*env)->GetArrayLength(env, jkey);
  i = first_ge(h, (unsigned char *) key, n);
  found = i < h->n && (!equal || keycmp(h, &h->r[i], (unsigned char *) key, n) == 0);
  (*env)->ReleaseByteArrayElements(env, jkey, key, JNI_ABORT);
  if (!found) return -1;
  h->cur = i; h->last = -1;
  return 0;
}

JNIEXPORT jint JNICALL KEY(positionCursorEquKeyForward)(JNIEnv *env, jclass c, jint token, jbyteArray key, jint chk,
                                                        jobject msg, jboolean errCheck) {
  return locate(env, token, key, msg, 1);
}

JNIEXPORT jint JNICALL KEY(positionCursorGeEquKey)(JNIEnv *env, jclass c, jint token, jbyteArray key, jint chk,
                                                   jobject msg, jboolean errCheck) {
  return locate(env, token, key, msg, 0);
}
