/*
 * Stand-in for libctripctiagentsdk.so, the native CTI agent client and SIP engine behind
 * com.ctrip.cti.agent.sdk.ClientNative, which can't be had (libpjsua2.so beside it is an empty
 * stand-in). No network and no media: it keeps the agent and call state itself, checks a login
 * against the stand-in agents data file (system property stub.agents), returns the SDK's
 * ErrorCodeType constants and calls the Java listeners back, on its own thread, with the SDK's
 * event classes in the order a real session produces them. The callers pass every number
 * triple as (number, uui, ext). stubserver.CtripCti reaches the test hooks at the end: an
 * incoming call, the far end hanging up, a dropped and restored link. Built by
 * scripts/android-build.sh into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/ctrip/cti/agent/sdk/"
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_ctrip_cti_agent_sdk_ClientNative_##name
#define HOOK(type, name) JNIEXPORT type JNICALL Java_stubserver_CtripCti_##name

enum { EV_STATE, EV_ORIGINATED, EV_ALERTING, EV_CONNECT, EV_CONNECT_DISCONNECT, EV_DISCONNECT,
       EV_HOLD, EV_RETRIEVE, EV_INCOMING, EV_COMUNICATION, EV_COUNT };
static const char *event_classes[EV_COUNT] = {
    "AgentStateChangeEvent", "OriginatedCallEvent", "AlertingEvent", "ConnectCallEvent",
    "ConnectDisconnectEvent", "DisconnectEvent", "HoldCallEvent", "RetrieveCallEvent",
    "IncomingCallEvent", "ComunicationEvent"};

enum { INCOMING = 1, CONFIRMED, HELD };
typedef struct {
    int live, uac, state, seq;
    char id[32], client[32], calling[64], called[64], uui[512], ext[128];
} call_t;

typedef struct event {
    int kind;
    const char *link_state;
    call_t call;
    struct event *next;
} event_t;

#define MAX_CALLS 2
#define MAX_LISTENERS 8
static JavaVM *vm;
static jclass classes[EV_COUNT], call_info_class, error_class, link_state_class, list_class;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static event_t *head, *tail;
static int worker_started, call_seq;
static jobject listeners[MAX_LISTENERS];
static call_t calls[MAX_CALLS];
static struct {
    int inited, logged_in, ready, monitoring, muted;
    char id[64], password[64], device[64], device_password[64];
    jobject log_writer;
} agent;
/* The agent the CTI server has logged in; it outlives destroy() until a logout. */
static char session[64];

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    char name[128];
    vm = jvm;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    for (int i = 0; i < EV_COUNT; i++) {
        snprintf(name, sizeof name, PKG "event/%s", event_classes[i]);
        classes[i] = global_class(env, name);
    }
    call_info_class = global_class(env, PKG "AgentCallInfo");
    error_class = global_class(env, PKG "eunm/ErrorCodeType");
    link_state_class = global_class(env, PKG "eunm/ComunicationState");
    list_class = global_class(env, "java/util/ArrayList");
    return JNI_VERSION_1_6;
}

static jobject code(JNIEnv *env, const char *name) {
    jfieldID f = (*env)->GetStaticFieldID(env, error_class, name, "L" PKG "eunm/ErrorCodeType;");
    return (*env)->GetStaticObjectField(env, error_class, f);
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static void string_field(JNIEnv *env, jobject obj, const char *field, char *out, size_t size) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;"));
    copy_string(env, s, out, size);
}

static void set_string(JNIEnv *env, jobject obj, const char *field, const char *value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
}

/* One log line "level message" to the agent's log writer (pjsip levels: 4 info, 2 error). */
static void log_line(JNIEnv *env, int level, const char *fmt, const char *a, const char *b) {
    char line[700];
    if (agent.log_writer == NULL) return;
    snprintf(line, sizeof line, "%d ", level);
    snprintf(line + strlen(line), sizeof line - strlen(line), fmt, a, b);
    strcat(line, "\n");
    jclass cls = (*env)->GetObjectClass(env, agent.log_writer);
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, agent.log_writer, (*env)->GetMethodID(env, cls, "write", "(Ljava/lang/String;)V"), s);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
}

/* ------------------------------------------------------------------ events */

static void *deliver(void *unused) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        jobject targets[MAX_LISTENERS];
        pthread_mutex_lock(&lock);
        while (head == NULL) pthread_cond_wait(&wake, &lock);
        event_t *e = head;
        head = e->next;
        if (head == NULL) tail = NULL;
        for (int i = 0; i < MAX_LISTENERS; i++)
            targets[i] = listeners[i] ? (*env)->NewLocalRef(env, listeners[i]) : NULL;
        pthread_mutex_unlock(&lock);

        jclass cls = classes[e->kind];
        jobject event = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        if (e->kind == EV_COMUNICATION) {
            jfieldID f = (*env)->GetStaticFieldID(env, link_state_class, e->link_state, "L" PKG "eunm/ComunicationState;");
            (*env)->SetObjectField(env, event, (*env)->GetFieldID(env, cls, "state", "L" PKG "eunm/ComunicationState;"),
                                   (*env)->GetStaticObjectField(env, link_state_class, f));
        } else if (e->kind != EV_STATE) {
            set_string(env, event, "calling", e->call.calling);
            set_string(env, event, "called", e->call.called);
            set_string(env, event, "callID", e->call.id);
            set_string(env, event, "uui", e->call.uui);
        }
        for (int i = 0; i < MAX_LISTENERS; i++) {
            if (targets[i] == NULL) continue;
            jclass lc = (*env)->GetObjectClass(env, targets[i]);
            (*env)->CallVoidMethod(env, targets[i], (*env)->GetMethodID(env, lc, "handleEvent", "(L" PKG "IAgentEvent;)V"), event);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, lc);
            (*env)->DeleteLocalRef(env, targets[i]);
        }
        (*env)->DeleteLocalRef(env, event);
        free(e);
    }
    return NULL;
}

/* Queues an event; called with the lock held. */
static void post(int kind, const call_t *call, const char *link_state) {
    event_t *e = calloc(1, sizeof *e);
    e->kind = kind;
    e->link_state = link_state;
    if (call) e->call = *call;
    if (tail) tail->next = e; else head = e;
    tail = e;
    pthread_cond_signal(&wake);
}

/* ------------------------------------------------------------------ calls */

/* The latest live call. */
static call_t *current(void) {
    call_t *latest = NULL;
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].live && (latest == NULL || calls[i].seq > latest->seq)) latest = &calls[i];
    return latest;
}

static call_t *in_state(int state) {
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].live && calls[i].state == state) return &calls[i];
    return NULL;
}

static int live_calls(void) {
    int n = 0;
    for (int i = 0; i < MAX_CALLS; i++) n += calls[i].live;
    return n;
}

static call_t *new_call(const char *calling, const char *called, const char *uui, const char *ext, int uac) {
    for (int i = 0; i < MAX_CALLS; i++) {
        call_t *c = &calls[i];
        if (c->live) continue;
        memset(c, 0, sizeof *c);
        c->live = 1;
        c->uac = uac;
        c->seq = ++call_seq;
        snprintf(c->id, sizeof c->id, "ctrip-call-%d", call_seq);
        snprintf(c->client, sizeof c->client, "client-%d", call_seq);
        snprintf(c->calling, sizeof c->calling, "%s", calling);
        snprintf(c->called, sizeof c->called, "%s", called);
        snprintf(c->uui, sizeof c->uui, "%s", uui);
        snprintf(c->ext, sizeof c->ext, "%s", ext);
        return c;
    }
    return NULL;
}

static void end_call(call_t *c, int by_far_end) {
    if (by_far_end) post(EV_CONNECT_DISCONNECT, c, NULL);
    post(EV_DISCONNECT, c, NULL);
    c->live = 0;
    if (live_calls() == 0) agent.muted = 0;
}

/* An outbound leg: originated, the far end rings, then answers. */
static jobject dial(JNIEnv *env, jstring number, jstring uui, jstring ext) {
    char n[64], u[512], x[128];
    copy_string(env, number, n, sizeof n);
    copy_string(env, uui, u, sizeof u);
    copy_string(env, ext, x, sizeof x);
    if (!n[0]) return code(env, "NULL_PARAM");
    call_t *c = new_call(agent.device, n, u, x, 1);
    if (c == NULL) return code(env, "CALL_EXISTS");
    post(EV_ORIGINATED, c, NULL);
    post(EV_ALERTING, c, NULL);
    c->state = CONFIRMED;
    post(EV_CONNECT, c, NULL);
    log_line(env, 4, "call %s to %s", c->id, n);
    return code(env, "SUCCESS");
}

/* ------------------------------------------------------------------ login check */

/* The quoted value of key within [from, to) of the agents file, or "" if absent. */
static void json_value(const char *from, const char *to, const char *key, char *out, size_t size) {
    char pattern[64];
    out[0] = 0;
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(from, pattern);
    if (p == NULL || p >= to) return;
    p = strchr(p + strlen(pattern), '"');
    const char *end = p ? strchr(p + 1, '"') : NULL;
    if (end) snprintf(out, size, "%.*s", (int) (end - p - 1), p + 1);
}

static const char *check_account(JNIEnv *env) {
    char path[1024], value[64];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, "stub.agents");
    jstring prop = (*env)->CallStaticObjectMethod(env, system,
        (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    copy_string(env, prop, path, sizeof path);
    if (!path[0]) snprintf(path, sizeof path, "stubs/data/agents.json");

    FILE *f = fopen(path, "r");
    if (f == NULL) return "RSN_DBSERVER_ERROR";
    static char data[65536];
    data[fread(data, 1, sizeof data - 1, f)] = 0;
    fclose(f);
    for (const char *p = strstr(data, "\"agentId\""); p; p = strstr(p + 1, "\"agentId\"")) {
        const char *next = strstr(p + 1, "\"agentId\"");
        const char *end = next ? next : data + strlen(data);
        json_value(p, end, "agentId", value, sizeof value);
        if (strcmp(value, agent.id) != 0) continue;
        json_value(p, end, "agentPassword", value, sizeof value);
        if (strcmp(value, agent.password) != 0) return "RSN_WRONG_AGENT_PASSWORD";
        json_value(p, end, "deviceId", value, sizeof value);
        if (strcmp(value, agent.device) != 0) return "RSN_INVALID_STATION_NO";
        json_value(p, end, "devicePassword", value, sizeof value);
        return strcmp(value, agent.device_password) == 0 ? "SUCCESS" : "RSN_INVALID_STATION_NO";
    }
    return "RSN_INVALID_AGENT_NO";
}

/* ------------------------------------------------------------------ ClientNative */

NATIVE(void, addEventHandler)(JNIEnv *env, jobject self, jobject handler) {
    pthread_mutex_lock(&lock);
    int free_slot = -1, known = handler == NULL;
    for (int i = 0; i < MAX_LISTENERS; i++) {
        if (listeners[i] == NULL) { if (free_slot < 0) free_slot = i; }
        else if ((*env)->IsSameObject(env, listeners[i], handler)) known = 1;
    }
    if (!known && free_slot >= 0) listeners[free_slot] = (*env)->NewGlobalRef(env, handler);
    pthread_mutex_unlock(&lock);
}

NATIVE(void, removeEventHandler)(JNIEnv *env, jobject self, jobject handler) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LISTENERS; i++) {
        if (listeners[i] && (*env)->IsSameObject(env, listeners[i], handler)) {
            (*env)->DeleteGlobalRef(env, listeners[i]);
            listeners[i] = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* No respond callback is used by the callers; the handler is accepted and not called. */
NATIVE(void, addRespondHandler)(JNIEnv *env, jobject self, jobject handler) {
}

NATIVE(jobject, init)(JNIEnv *env, jobject self, jobject info, jobject handler) {
    if (info == NULL) return code(env, "NULL_PARAM");
    char ip[64];
    pthread_mutex_lock(&lock);
    string_field(env, info, "agentID", agent.id, sizeof agent.id);
    string_field(env, info, "agentPassword", agent.password, sizeof agent.password);
    string_field(env, info, "deviceID", agent.device, sizeof agent.device);
    string_field(env, info, "sipPassword", agent.device_password, sizeof agent.device_password);
    string_field(env, info, "ip", ip, sizeof ip);
    if (agent.log_writer) (*env)->DeleteGlobalRef(env, agent.log_writer);
    jobject writer = (*env)->GetObjectField(env, info,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "agentLogWriter", "Ljava/io/Writer;"));
    agent.log_writer = writer ? (*env)->NewGlobalRef(env, writer) : NULL;
    if (!agent.id[0] || !agent.device[0] || !ip[0]) {
        pthread_mutex_unlock(&lock);
        return code(env, "NULL_PARAM");
    }
    agent.inited = 1;
    if (!worker_started) {
        pthread_t worker;
        worker_started = pthread_create(&worker, NULL, deliver, NULL) == 0;
    }
    pthread_mutex_unlock(&lock);
    Java_com_ctrip_cti_agent_sdk_ClientNative_addEventHandler(env, self, handler);
    log_line(env, 4, "init agent %s cti %s", agent.id, ip);
    return code(env, "SUCCESS");
}

NATIVE(jobject, login)(JNIEnv *env, jobject self) {
    const char *result = "SUCCESS";
    pthread_mutex_lock(&lock);
    if (!agent.inited) result = "RSN_LINK_NOT_UP";
    else if (agent.logged_in) result = "RSN_EXIST_AGENT_LOGIN";
    else result = check_account(env);
    if (strcmp(result, "SUCCESS") == 0 && strcmp(session, agent.id) == 0) result = "RSN_EXIST_STATION_LOGIN";
    if (strcmp(result, "SUCCESS") == 0) {
        snprintf(session, sizeof session, "%s", agent.id);
        agent.logged_in = agent.ready = 1;
        post(EV_STATE, NULL, NULL);
    }
    pthread_mutex_unlock(&lock);
    log_line(env, 4, "login %s: %s", agent.id, result);
    return code(env, result);
}

NATIVE(jobject, logout)(JNIEnv *env, jobject self) {
    const char *result = "SUCCESS";
    pthread_mutex_lock(&lock);
    if (!agent.inited) result = "RSN_LINK_NOT_UP";
    else if (strcmp(session, agent.id) != 0) result = "RSN_INVALID_STATION_STATE";
    else {
        for (int i = 0; i < MAX_CALLS; i++)
            if (calls[i].live) end_call(&calls[i], 0);
        session[0] = 0;
        agent.logged_in = agent.ready = 0;
        post(EV_STATE, NULL, NULL);
    }
    pthread_mutex_unlock(&lock);
    log_line(env, 4, "logout %s: %s", agent.id, result);
    return code(env, result);
}

static jobject set_ready(JNIEnv *env, int ready) {
    pthread_mutex_lock(&lock);
    int ok = agent.logged_in;
    if (ok && agent.ready != ready) {
        agent.ready = ready;
        post(EV_STATE, NULL, NULL);
    }
    pthread_mutex_unlock(&lock);
    return code(env, ok ? "SUCCESS" : "RSN_INVALID_STATION_STATE");
}

NATIVE(jobject, ready)(JNIEnv *env, jobject self) {
    return set_ready(env, 1);
}

NATIVE(jobject, notReady)(JNIEnv *env, jobject self) {
    return set_ready(env, 0);
}

static jobject set_monitor(JNIEnv *env, int on) {
    if (!agent.inited) return code(env, "RSN_LINK_NOT_UP");
    agent.monitoring = on;
    return code(env, "SUCCESS");
}

NATIVE(jobject, monitor)(JNIEnv *env, jobject self) {
    return set_monitor(env, 1);
}

NATIVE(jobject, stopMonitor)(JNIEnv *env, jobject self) {
    return set_monitor(env, 0);
}

NATIVE(jobject, call)(JNIEnv *env, jobject self, jstring number, jstring uui, jstring ext) {
    pthread_mutex_lock(&lock);
    jobject result = !agent.logged_in || !agent.ready ? code(env, "RSN_AGENT_NO_READY")
                   : live_calls() ? code(env, "CALL_EXISTS") : dial(env, number, uui, ext);
    pthread_mutex_unlock(&lock);
    return result;
}

/* Moves the current call from one state to another, posting kind; or says why it can't. */
static jobject step(JNIEnv *env, int from, int to, int kind) {
    pthread_mutex_lock(&lock);
    call_t *c = current();
    const char *result = c == NULL ? "RSN_INVALID_CALL_ID" : c->state != from ? "RSN_CALL_STATE_ERROR" : "SUCCESS";
    if (c && c->state == from) {
        c->state = to;
        post(kind, c, NULL);
    }
    pthread_mutex_unlock(&lock);
    return code(env, result);
}

NATIVE(jobject, answer)(JNIEnv *env, jobject self) {
    return step(env, INCOMING, CONFIRMED, EV_CONNECT);
}

NATIVE(jobject, hold)(JNIEnv *env, jobject self) {
    return step(env, CONFIRMED, HELD, EV_HOLD);
}

NATIVE(jobject, retrieve)(JNIEnv *env, jobject self) {
    return step(env, HELD, CONFIRMED, EV_RETRIEVE);
}

NATIVE(jobject, hangup)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    call_t *c = current();
    if (c) end_call(c, 0);
    pthread_mutex_unlock(&lock);
    return code(env, c ? "SUCCESS" : "RSN_INVALID_CALL_ID");
}

NATIVE(jobject, hangupClient)(JNIEnv *env, jobject self, jstring client) {
    char id[32];
    copy_string(env, client, id, sizeof id);
    pthread_mutex_lock(&lock);
    call_t *found = NULL;
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].live && strcmp(calls[i].client, id) == 0) found = &calls[i];
    if (found) end_call(found, 0);
    pthread_mutex_unlock(&lock);
    return code(env, found ? "SUCCESS" : "RSN_INVALID_CALL_ID");
}

/* A second leg to number while the first is held. */
NATIVE(jobject, consultation)(JNIEnv *env, jobject self, jstring number, jstring uui, jstring ext) {
    pthread_mutex_lock(&lock);
    call_t *first = current();
    jobject result;
    if (first == NULL) result = code(env, "RSN_INVALID_CALL_ID");
    else if (live_calls() > 1 || first->state != CONFIRMED) result = code(env, "RSN_CALL_STATE_ERROR");
    else {
        first->state = HELD;
        result = dial(env, number, uui, ext);
        if (live_calls() == 1) first->state = CONFIRMED;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Joins the consultation leg into the first call, which goes on as the conference. */
NATIVE(jobject, conference)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    call_t *first = in_state(HELD), *leg = in_state(CONFIRMED);
    int ok = live_calls() == 2 && first && leg;
    if (ok) {
        leg->live = 0;
        first->state = CONFIRMED;
    }
    pthread_mutex_unlock(&lock);
    return code(env, ok ? "SUCCESS" : "RSN_CALL_STATE_ERROR");
}

NATIVE(jobject, setMute)(JNIEnv *env, jobject self, jobject type) {
    jclass cls = (*env)->GetObjectClass(env, type);
    jstring name = (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, cls, "name", "()Ljava/lang/String;"));
    char n[16];
    copy_string(env, name, n, sizeof n);
    pthread_mutex_lock(&lock);
    int ok = current() != NULL;
    if (ok) agent.muted = strcmp(n, "MUTE") == 0;
    pthread_mutex_unlock(&lock);
    return code(env, ok ? "SUCCESS" : "RSN_INVALID_CALL_ID");
}

NATIVE(jboolean, destroy)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    /* events not yet delivered go with the client: a later client's listeners never get them */
    while (head) {
        event_t *e = head;
        head = e->next;
        free(e);
    }
    tail = NULL;
    for (int i = 0; i < MAX_LISTENERS; i++) {
        if (listeners[i]) (*env)->DeleteGlobalRef(env, listeners[i]);
        listeners[i] = NULL;
    }
    if (agent.log_writer) (*env)->DeleteGlobalRef(env, agent.log_writer);
    memset(&agent, 0, sizeof agent);
    memset(calls, 0, sizeof calls);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* The stand-in starts no engine threads of its own that would need registering. */
NATIVE(void, registerThread)(JNIEnv *env, jobject self) {
}

static jobject call_info(JNIEnv *env, const call_t *c) {
    jobject info = (*env)->NewObject(env, call_info_class, (*env)->GetMethodID(env, call_info_class, "<init>", "()V"));
    set_string(env, info, "clientUUID", c->client);
    set_string(env, info, "calling", c->calling);
    set_string(env, info, "called", c->called);
    set_string(env, info, "callID", c->id);
    set_string(env, info, "uui", c->uui);
    set_string(env, info, "ext", c->ext);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, call_info_class, "isUAC", "Z"), (jboolean) c->uac);
    return info;
}

NATIVE(jobject, getCurrentCallInfo)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    call_t *c = current();
    call_t copy;
    if (c) copy = *c;
    pthread_mutex_unlock(&lock);
    return c ? call_info(env, &copy) : NULL;
}

NATIVE(jobject, getAllCallInfo)(JNIEnv *env, jobject self) {
    call_t copy[MAX_CALLS];
    pthread_mutex_lock(&lock);
    memcpy(copy, calls, sizeof copy);
    pthread_mutex_unlock(&lock);
    jobject list = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < MAX_CALLS; i++) {
        if (!copy[i].live) continue;
        jobject info = call_info(env, &copy[i]);
        (*env)->CallBooleanMethod(env, list, add, info);
        (*env)->DeleteLocalRef(env, info);
    }
    return list;
}

/* No media: ringback and volume settings are accepted and have nothing to act on. */
NATIVE(void, setRingback)(JNIEnv *env, jobject self, jobject type, jboolean enabled) {
}

NATIVE(jobject, setVolume)(JNIEnv *env, jobject self, jobject type, jint percent) {
    return code(env, percent < 0 || percent > 100 ? "NULL_PARAM" : "SUCCESS");
}

NATIVE(void, setDataPath)(JNIEnv *env, jobject self, jobject client, jstring path) {
    char p[512];
    copy_string(env, path, p, sizeof p);
    log_line(env, 4, "data path %s%s", p, "");
}

/* ------------------------------------------------------------------ test hooks (stubserver.CtripCti) */

HOOK(jstring, ring)(JNIEnv *env, jclass cls, jstring caller, jstring uui) {
    char from[64], u[512], id[32] = "";
    copy_string(env, caller, from, sizeof from);
    copy_string(env, uui, u, sizeof u);
    pthread_mutex_lock(&lock);
    call_t *c = agent.logged_in && !live_calls() ? new_call(from, agent.device, u, "", 0) : NULL;
    if (c) {
        c->state = INCOMING;
        post(EV_INCOMING, c, NULL);
        snprintf(id, sizeof id, "%s", c->id);
    }
    pthread_mutex_unlock(&lock);
    return c ? (*env)->NewStringUTF(env, id) : NULL;
}

HOOK(void, hangupRemote)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    call_t *c = current();
    if (c) end_call(c, 1);
    pthread_mutex_unlock(&lock);
}

HOOK(void, dropLink)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    post(EV_COMUNICATION, NULL, "DISCONNECTTED");
    post(EV_COMUNICATION, NULL, "RECONNECT");
    post(EV_COMUNICATION, NULL, "CONNECTTED");
    pthread_mutex_unlock(&lock);
}
