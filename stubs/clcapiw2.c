/*
 * A stand-in for CLCAPIW2, not the real library. The real one is a payment client that talks to
 * its server, drives a PIN pad and shows dialogs; none of that can be had here. This one exports
 * the clc... calls that ClcApi makes, keeps its state in memory and computes every answer from
 * what the caller gave it and from its settings file (stubs/clcapiw2.ini, or $CLCAPIW2_INI).
 * Built by Maven into target/libCLCAPIW2.so and preloaded (LD_PRELOAD), so that JNA's "c"
 * finds the calls in the process.
 *
 * Java passes int, short and long long as they are, boolean as int (true as -1), String as
 * const char * (NULL counts as ""), char[] as 16-bit chars. ErrStage: 1 the request's data,
 * 2 the server link, 3 the host's answer.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CLC_VERSION 1
#define SESSIONS 16
#define VALUES 32
#define BUF 1024	/* chars in ClcApi's shared buffer c, NUL included */

#define put(dst, v) snprintf(dst, sizeof dst, "%s", (v) ? (v) : "")
#define grow(arr, n) (arr = realloc(arr, ((n) + 1) * sizeof *arr), memset(&arr[n], 0, sizeof *arr), &arr[(n)++])
#define TYPE(t) ((t) >= 0 && (t) < 10)

/* Card, amounts, order and customer data: what a payment keeps, and clcResetTransData clears. */
typedef struct {
	char account[64], track[256], holder[64], avsData[64], avsZip[16], avsResultCode[8];
	char pinBlock[40], dukpt[40], keyPointer[40], macData[256], posTrace[40], authCode[16];
	short expYear, expMonth, cvc, accountType, programIndicator, tableNum, guestCount, paymentType;
	int amount, tip, tax, cashBack, surcharge, invoiceId, checkIn, checkOut, roomRate;
	int refundDate, refundTime, units, moneyAmount, promoCode;
	char productIds[512], extra[256], refundTrace[40], tableNumString[40], invoiceNum[40], sku[64];
	char customer[8][128];
	int cardNotPresent, nonTaxable, offline, prevalued, commercial, isReturn;
} Trans;

/* What the last operation left, and what a journal entry keeps of its own. */
typedef struct {
	int transId, authDate, authTime;
	short transType, seqNum;
	char trace[12];
} Result;

typedef struct { char name[64], text[256]; int num; } Value;

typedef struct {
	int open, instanceId, timeout, logLevel, initResult, storeAfter, pinpad, found;
	char client[128], server[128], journalDir[256], messageDir[256], logDir[256];
	short stationId, merchantIndex, operatorId;
	char laneId[40], operatorName[64], stationIdString[40], tag[64], test[BUF];
	Trans d;
	Result r;
	int ok, canRetry, canForce, balance;
	short errStage;
	char err[128];
	int count[2], total[2];	/* journal info: [0] unfinalized, [1] finalized */
	char ids[2][BUF], out[BUF];
	Value val[VALUES];
	int vals;
} Session;

enum { SALE = 1, AUTH, PREAUTH, CREDIT, FORCE, INQUIRE, ACTIVATE, DEACTIVATE, ADJUST, REDEEM, ISSUANCE, REDEMPTION };
enum { OPEN, SETTLED, GONE };

typedef struct {
	Trans d;
	Result r;
	int state, voided, finalized, rush, selected;
	short cardType, merchant, stationId, operatorId;
	char laneId[40], operatorName[64], stationIdString[40];
} Entry;

typedef struct { char account[64]; int active, balance, points, lifetime, benefit; } Card;
typedef struct { char tag[64], account[64], holder[64], avsData[64], avsZip[16]; short expYear, expMonth; } Stored;
typedef struct { char name[64], value[256]; } Setting;

static Session sessions[SESSIONS], nobody;
static int opened, entries, cards, storedCards, settings, uiFields, pinEntries;
static Entry *journal;
static Card *card;
static Stored *stored;
static Setting *setting, *uiField;
static short batchNum[10], prevCount[10];
static int prevTotal[10];

/* An open session, or a blank one for a handle that is 0 or not open: it answers 0, "" and false. */
static Session *ses(int h)
{
	if (h >= 1 && h <= SESSIONS && sessions[h - 1].open)
		return &sessions[h - 1];
	memset(&nobody, 0, sizeof nobody);
	return &nobody;
}

/* ---- the settings file ---- */

static void readSettings(void)
{
	const char *path = getenv("CLCAPIW2_INI");
	FILE *f = fopen(path && *path ? path : "stubs/clcapiw2.ini", "r");
	char line[512], *eq;
	settings = 0;
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "#\r\n")] = 0;
		if (!(eq = strchr(line, '=')))
			continue;
		*eq = 0;
		Setting *st = grow(setting, settings);
		put(st->name, line);
		put(st->value, eq + 1);
	}
	if (f)
		fclose(f);
}

/* The value of a setting whose name is built from fmt; "" when unset or the session is not open. */
static const char *cfg(Session *s, const char *fmt, ...)
{
	char name[128];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(name, sizeof name, fmt, ap);
	va_end(ap);
	for (int i = 0; s->open && i < settings; i++)
		if (!strcmp(setting[i].name, name))
			return setting[i].value;
	return "";
}

static int truth(const char *v) { return !strcmp(v, "1") || !strcmp(v, "true"); }

static int merchants(Session *s)
{
	int n = 0;
	while (*cfg(s, "MerchantId.%d", n))
		n++;
	return n;
}

/* Days since 1970-01-01 of a YYYYMMDD date. */
static long days(long ymd)
{
	long y = ymd / 10000, m = ymd / 100 % 100, d = ymd % 100;
	y -= m <= 2;
	long doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
	return y / 400 * 146097 + y % 400 * 365 + y % 400 / 4 - y % 400 / 100 + doy - 719468;
}

static struct tm *now(void)
{
	time_t t = time(NULL);
	return localtime(&t);
}

static int online(Session *s) { return s->open && *s->server; }

/* ---- sessions, settings, host data, server link, session values ---- */

int clcEnsureServerOnline(int h)
{
	Session *s = ses(h);
	return s->initResult = online(s);
}

/* The stand-in has no distributed mode: isDistributional changes nothing. */
int clcInit2(const char *client, const char *server, int distributional)
{
	for (int i = 0; i < SESSIONS; i++)
		if (!sessions[i].open) {
			Session *s = &sessions[i];
			memset(s, 0, sizeof *s);
			s->open = 1;
			s->instanceId = ++opened;
			put(s->client, client);
			put(s->server, server);
			readSettings();
			clcEnsureServerOnline(i + 1);
			return i + 1;
		}
	return 0;
}

int clcInit(const char *client, const char *server) { return clcInit2(client, server, 0); }
void clcTerm(int h) { memset(ses(h), 0, sizeof(Session)); }
int clcGetVersion(void) { return CLC_VERSION; }
int clcTest(int h, int n) { return ses(h)->open ? n : 0; }
int clcGetInstanceId(int h) { return ses(h)->instanceId; }

#define TEXT(name, field) \
	void clcSet##name(int h, const char *v) { put(ses(h)->field, v); } \
	const char *clcGet##name(int h) { return ses(h)->field; }
#define NUM(type, name, field) \
	void clcSet##name(int h, type v) { ses(h)->field = v; } \
	type clcGet##name(int h) { return ses(h)->field; }
#define KEEP(name, field) void clcSet##name(int h, const char *v) { put(ses(h)->field, v); }

TEXT(ClientName, client)
TEXT(ServerName, server)
TEXT(JournalDir, journalDir)
TEXT(MessageDir, messageDir)
TEXT(LogDir, logDir)
NUM(short, StationId, stationId)
NUM(int, Timeout, timeout)
NUM(short, MerchantIndex, merchantIndex)
NUM(short, OperatorId, operatorId)
NUM(short, TableNum, d.tableNum)
NUM(short, GuestCount, d.guestCount)
NUM(short, PaymentType, d.paymentType)
NUM(int, InvoiceId, d.invoiceId)
KEEP(LaneID, laneId)
KEEP(OperatorName, operatorName)
KEEP(TableNumString, d.tableNumString)
KEEP(StationIdString, stationIdString)
KEEP(InvoiceNum, d.invoiceNum)
void clcSetLogLevel(int h, short v) { ses(h)->logLevel = v; }
int clcGetLogLevel(int h) { return ses(h)->logLevel; }

const char *clcGetMerchantId(int h) { Session *s = ses(h); return cfg(s, "MerchantId.%d", s->merchantIndex); }
int clcGetScanType(int h) { return atoi(cfg(ses(h), "ScanType")); }
int clcGetIsTestMode(int h) { return truth(cfg(ses(h), "TestMode")); }
const char *clcGetParam(int h, const char *key) { return cfg(ses(h), "Param.%s", key ? key : ""); }
int clcGetConfigboolean(int h, short key) { return truth(cfg(ses(h), "Config.%d", key)); }
short clcGetConfigInteger(int h, short key) { return atoi(cfg(ses(h), "Config.%d", key)); }
const char *clcGetConfigString(int h, short key, unsigned short *c) { return cfg(ses(h), "Config.%d", key); }
const char *clcGetMACKey(int h) { return cfg(ses(h), "MACKey"); }
const char *clcGetFieldKey(int h) { return cfg(ses(h), "FieldKey"); }
const char *clcGetPINKey(int h) { return cfg(ses(h), "PINKey"); }

short clcGetSecurityExpDays(int h, const char *user)
{
	Session *s = ses(h);
	const char *date = cfg(s, "SecurityExpires.%s", user ? user : "");
	struct tm *t = now();
	if (!*date)
		return s->open ? -1 : 0;
	return days(atol(date)) - days((t->tm_year + 1900) * 10000L + (t->tm_mon + 1) * 100 + t->tm_mday);
}

/* Kept for the process: the previous value, "1", "0" or "" when unset. */
const char *clcUISetIniField(int h, const char *key, int value)
{
	int i = 0;
	if (!ses(h)->open)
		return "";
	while (i < uiFields && strcmp(uiField[i].name, key ? key : ""))
		i++;
	const char *was = i < uiFields ? (truth(uiField[i].value) ? "1" : "0") : "";
	if (i == uiFields)
		put(grow(uiField, uiFields)->name, key);
	put(uiField[i].value, value ? "1" : "0");
	return was;
}

int clcUIGetIniField(int h, const char *key)
{
	for (int i = 0; ses(h)->open && i < uiFields; i++)
		if (!strcmp(uiField[i].name, key ? key : ""))
			return truth(uiField[i].value);
	return 0;
}

short clcGetMerchantListCount(int h) { return merchants(ses(h)); }
short clcGetMerchantListData(int h, short i) { return atoi(cfg(ses(h), "MerchantData.%d", i)); }
const char *clcGetMerchantInfo(int h, short i, unsigned short *c) { return cfg(ses(h), "MerchantInfo.%d", i); }

int clcIsServerOnline(int h) { return online(ses(h)); }
int clcGetServerInitResult(int h) { return ses(h)->initResult; }
long long clcGetServerInitErrorCode(int h) { Session *s = ses(h); return s->open && !s->initResult; }
const char *clcGetServerInitErrorMessage(int h) { Session *s = ses(h); return s->open && !s->initResult ? "No server name" : ""; }
int clcDial(int h) { return online(ses(h)); }

int clcDownload(int h)
{
	Session *s = ses(h);
	if (!online(s))
		return 0;
	readSettings();
	return merchants(s);
}

int clcRetrieveInfo(int h) { Session *s = ses(h); return *cfg(s, "MerchantId.%d", s->merchantIndex) != 0; }

/* A session value by name; a blank one when unset (or when set and there is no room left). */
static Value *value(Session *s, const char *name, int set)
{
	static Value none;
	int i = 0;
	while (i < s->vals && strcmp(s->val[i].name, name ? name : ""))
		i++;
	if (i == s->vals && set && s->open && s->vals < VALUES)
		put(s->val[s->vals++].name, name);
	if (i < s->vals)
		return &s->val[i];
	memset(&none, 0, sizeof none);
	return &none;
}

void clcSesSetValue(int h, const char *name, const char *v) { put(value(ses(h), name, 1)->text, v); }
void clcSesSetStringValue(int h, const char *name, const char *v) { clcSesSetValue(h, name, v); }
const char *clcSesGetStringValue(int h, const char *name) { return value(ses(h), name, 0)->text; }
void clcSesSetIntegerValue(int h, const char *name, int v) { value(ses(h), name, 1)->num = v; }
int clcSesGetIntegerValue(int h, const char *name) { return value(ses(h), name, 0)->num; }
void clcSesSetBooleanValue(int h, const char *name, int v) { value(ses(h), name, 1)->num = v != 0; }
int clcSesGetBooleanValue(int h, const char *name) { return value(ses(h), name, 0)->num; }
void clcSesSetDateValue(int h, const char *name, int ymd) { value(ses(h), name, 1)->num = ymd; }
int clcSesGetDateValue(int h, const char *name) { return value(ses(h), name, 0)->num; }

/* The stand-in's loopback host: the response is the request. */
void clcSetTestRequest(int h, const char *v) { put(ses(h)->test, v); }
const char *clcGetTestResponse(int h) { return ses(h)->test; }

/* ---- card and order data, payments, journal, batches ---- */

static short cardType(const char *account) { return *account >= '0' && *account <= '9' ? *account - '0' : 0; }

static void expiry(Trans *d, const char *yymm) { sscanf(yymm, "%2hd%2hd", &d->expYear, &d->expMonth); }

/* Reads track 1 (%B<account>^<NAME>^<YYMM>...) or track 2 (;<account>=<YYMM>...). */
void clcSetTrackData(int h, const char *v)
{
	Trans *d = &ses(h)->d;
	char t[256], *p, *q;
	put(d->track, v);
	put(t, v);
	if (t[0] == '%' && t[1] == 'B' && (p = strchr(t, '^')) && (q = strchr(p + 1, '^'))) {
		*p = *q = 0;
		put(d->account, t + 2);
		put(d->holder, p + 1);
		for (size_t n = strlen(d->holder); n && d->holder[n - 1] == ' '; )
			d->holder[--n] = 0;
		expiry(d, q + 1);
	} else if (t[0] == ';' && (p = strchr(t, '='))) {
		*p = 0;
		put(d->account, t + 1);
		expiry(d, p + 1);
	}
}

const char *clcGetTrackData(int h) { return ses(h)->d.track; }
const char *clcGetHolderName(int h) { return ses(h)->d.holder; }
void clcSetExpDate(int h, short yymm) { Trans *d = &ses(h)->d; d->expYear = yymm / 100; d->expMonth = yymm % 100; }
void clcSetExpDate2(int h, short y, short m) { Trans *d = &ses(h)->d; d->expYear = y; d->expMonth = m; }
short clcGetExpDate(int h) { Trans *d = &ses(h)->d; return d->expYear % 100 * 100 + d->expMonth; }

TEXT(AccountNum, d.account)
TEXT(AVSData, d.avsData)
TEXT(AVSZip, d.avsZip)
TEXT(PINBlock, d.pinBlock)
TEXT(MACData, d.macData)
TEXT(PosTraceNum, d.posTrace)
TEXT(AVSResultCode, d.avsResultCode)
TEXT(AuthCode, d.authCode)
TEXT(ProductIds, d.productIds)
NUM(short, ExpYear, d.expYear)
NUM(short, ExpMonth, d.expMonth)
NUM(short, CVCNum, d.cvc)
NUM(short, AccountType, d.accountType)
NUM(int, Amount, d.amount)
NUM(int, Tip, d.tip)
NUM(int, TaxAmount, d.tax)
KEEP(DUKPTValue, d.dukpt)
KEEP(KeyPointer, d.keyPointer)
KEEP(ExtraCharges, d.extra)
KEEP(RefundOrgTransTraceNum, d.refundTrace)
KEEP(SKU, d.sku)
void clcSetCardNotPresent(int h, int v) { ses(h)->d.cardNotPresent = v != 0; }
void clcSetNonTaxable(int h, int v) { ses(h)->d.nonTaxable = v != 0; }
void clcSetCashBackAmount(int h, int v) { ses(h)->d.cashBack = v; }
void clcSetSurchargeAmount(int h, int v) { ses(h)->d.surcharge = v; }
void clcSetCheckInDate(int h, int v) { ses(h)->d.checkIn = v; }
void clcSetCheckOutDate(int h, int v) { ses(h)->d.checkOut = v; }
void clcSetRoomRate(int h, int v) { ses(h)->d.roomRate = v; }
void clcSetProgramIndicator(int h, short v) { ses(h)->d.programIndicator = v; }
void clcSetRefundOrgTransDate(int h, int v) { ses(h)->d.refundDate = v; }
void clcSetRefundOrgTransTime(int h, int v) { ses(h)->d.refundTime = v; }
void clcSetOfflineFlag(int h) { ses(h)->d.offline = 1; }
int clcGetOfflineFlag(int h) { return ses(h)->d.offline; }
void clcSetIsPrevaluedFlag(int h) { ses(h)->d.prevalued = 1; }
void clcSetIsCommercialCardFlag(int h) { ses(h)->d.commercial = 1; }
void clcSetIsReturnFlag(int h) { ses(h)->d.isReturn = 1; }

void clcAddProductId(int h, short format, short quantity, const char *id)
{
	char *p = ses(h)->d.productIds;
	size_t n = strlen(p);
	snprintf(p + n, sizeof ses(h)->d.productIds - n, "%s%d:%d:%s", n ? ";" : "", format, quantity, id ? id : "");
}

static int total(Trans *d) { return d->amount + d->tip + d->tax + d->cashBack + d->surcharge; }
int clcGetTotalAmount(int h) { return total(&ses(h)->d); }
short clcGetCardType(int h) { return cardType(ses(h)->d.account); }
const char *clcGetCardCode(int h) { Session *s = ses(h); return cfg(s, "CardCode.%d", cardType(s->d.account)); }
const char *clcGetProcessorName(int h, short type, unsigned short *c) { return cfg(ses(h), "Processor.%d", type); }

int clcGetIsTestAccount(int h)
{
	Session *s = ses(h);
	const char *list = cfg(s, "TestAccounts"), *p = list;
	size_t n = strlen(s->d.account);
	for (; n && (p = strstr(p, s->d.account)); p += n)
		if ((p == list || p[-1] == ',') && (p[n] == ',' || !p[n]))
			return 1;
	return 0;
}

#define CUSTOMER(name, i) \
	void clcSetCustomer##name(int h, const char *v) { put(ses(h)->d.customer[i], v); } \
	const char *clcGetCustomer##name(int h, unsigned short *c) { return ses(h)->d.customer[i]; }
CUSTOMER(LastName, 0)
CUSTOMER(FirstName, 1)
CUSTOMER(Address, 2)
CUSTOMER(City, 3)
CUSTOMER(State, 4)
CUSTOMER(Country, 5)
CUSTOMER(ZipCode, 6)
CUSTOMER(PhoneNumber, 7)

const char *clcResetTransData(int h) { memset(&ses(h)->d, 0, sizeof(Trans)); return ""; }

int clcGetAVSResult(int h) { Trans *d = &ses(h)->d; return *d->avsData && *d->avsZip; }

const char *clcGetAVSMessage(int h)
{
	Trans *d = &ses(h)->d;
	return *d->avsData ? (*d->avsZip ? "AVS data and zip given" : "AVS zip is missing")
		: (*d->avsZip ? "AVS data is missing" : "AVS data and zip are missing");
}

short clcGetTransType(int h) { return ses(h)->r.transType; }
int clcGetTransId(int h) { return ses(h)->r.transId; }
int clcGetAuthDate(int h) { return ses(h)->r.authDate; }
int clcGetAuthTime(int h) { return ses(h)->r.authTime; }
short clcGetSeqNum(int h) { return ses(h)->r.seqNum; }
const char *clcGetTraceNumber(int h) { return ses(h)->r.trace; }
const char *clcGetErrText(int h) { return ses(h)->err; }
short clcGetErrStage(int h) { return ses(h)->errStage; }
int clcGetCanRetry(int h) { return ses(h)->canRetry; }
int clcGetCanForce(int h) { return ses(h)->canForce; }
int clcGetTransactionResult(int h) { return ses(h)->ok; }
int clcIsLastTransactionSuccessful(int h) { return ses(h)->ok; }

/* The end of a failed operation: 0. */
static int fail(Session *s, const char *err, int stage)
{
	s->ok = 0;
	put(s->err, err);
	s->errStage = stage;
	s->canRetry = s->canForce = stage == 2;
	memset(&s->r, 0, sizeof s->r);
	return 0;
}

static void record(Session *s, Entry *e)
{
	char path[300];
	Trans *d = &e->d;
	snprintf(path, sizeof path, "%s/journal.txt", s->journalDir);
	FILE *f = *s->journalDir ? fopen(path, "a") : NULL;
	if (!f)
		return;
	fprintf(f, "TransId=%d\tTransType=%d\tSeqNum=%d\tState=%d\tVoided=%d\tFinalized=%d\tRushApproval=%d\t"
		"CardType=%d\tAccountNum=%s\tExpDate=%02d%02d\tHolderName=%s\tAmount=%d\tTip=%d\tTaxAmount=%d\t"
		"CashBackAmount=%d\tSurchargeAmount=%d\tAuthCode=%s\tAuthDate=%d\tAuthTime=%06d\tMerchantIndex=%d\t"
		"StationId=%d\tStationIdString=%s\tLaneID=%s\tOperatorId=%d\tOperatorName=%s\tInvoiceId=%d\t"
		"InvoiceNum=%s\tTableNum=%d\tTableNumString=%s\tGuestCount=%d\tPaymentType=%d\tProductIds=%s\t"
		"CheckInDate=%d\tCheckOutDate=%d\tRoomRate=%d\tProgramIndicator=%d\tExtraCharges=%s\t"
		"RefundOrgTransDate=%d\tRefundOrgTransTime=%d\tRefundOrgTransTraceNum=%s\tNonTaxable=%d\t"
		"IsPrevalued=%d\tIsCommercialCard=%d\tIsReturn=%d\tCardNotPresent=%d\tSKU=%s\tPromoCode=%d\n",
		e->r.transId, e->r.transType, e->r.seqNum, e->state, e->voided, e->finalized, e->rush,
		e->cardType, d->account, d->expYear % 100, d->expMonth, d->holder, d->amount, d->tip, d->tax,
		d->cashBack, d->surcharge, d->authCode, e->r.authDate, e->r.authTime, e->merchant,
		e->stationId, e->stationIdString, e->laneId, e->operatorId, e->operatorName, d->invoiceId,
		d->invoiceNum, d->tableNum, d->tableNumString, d->guestCount, d->paymentType, d->productIds,
		d->checkIn, d->checkOut, d->roomRate, d->programIndicator, d->extra,
		d->refundDate, d->refundTime, d->refundTrace, d->nonTaxable,
		d->prevalued, d->commercial, d->isReturn, d->cardNotPresent, d->sku, d->promoCode);
	fclose(f);
}

static void load(Session *s, Entry *e)
{
	s->d = e->d;
	s->r = e->r;
}

/* The end of a successful operation; a new or changed entry is loaded and journaled. */
static int done(Session *s, Entry *e)
{
	s->ok = 1;
	s->err[0] = 0;
	s->errStage = 0;
	s->canRetry = s->canForce = 0;
	if (!e)
		return 1;
	load(s, e);
	record(s, e);
	return e->r.transId;
}

/* The checks every payment and card operation starts with: 0, with the error kept, when one fails. */
static int ready(Session *s, const char *missing, int offlineOk)
{
	if (!s->open)
		return 0;
	if (!*s->d.account || missing)
		return fail(s, *s->d.account ? missing : "Account number is missing", 1);
	if (!online(s) && !offlineOk)
		return fail(s, "Server is offline", 2);
	return 1;
}

/* A new journal entry of the session's data. */
static Entry *add(Session *s, int type)
{
	struct tm *t = now();
	Entry *e = grow(journal, entries);
	e->d = s->d;
	e->r.transId = entries;
	e->r.transType = type;
	e->r.authDate = (t->tm_year + 1900) * 10000 + (t->tm_mon + 1) * 100 + t->tm_mday;
	e->r.authTime = t->tm_hour * 10000 + t->tm_min * 100 + t->tm_sec;
	snprintf(e->r.trace, sizeof e->r.trace, "%06d", entries);
	for (int i = 0; i < entries; i++)
		e->r.seqNum += journal[i].state == OPEN;
	snprintf(e->d.authCode, sizeof e->d.authCode, "A%06d", entries);
	e->cardType = cardType(s->d.account);
	e->merchant = s->merchantIndex;
	e->stationId = s->stationId;
	e->operatorId = s->operatorId;
	put(e->laneId, s->laneId);
	put(e->operatorName, s->operatorName);
	put(e->stationIdString, s->stationIdString);
	return e;
}

static int storeCard(Session *s, const char *tag);

static int pay(int h, int type)
{
	Session *s = ses(h);
	const char *missing = s->d.amount <= 0 ? "Amount is missing"
		: type == FORCE && !*s->d.authCode ? "Auth code is missing" : NULL;
	if (!ready(s, missing, s->d.offline))
		return 0;
	Entry *e = add(s, type);
	e->finalized = type == SALE || type == CREDIT || type == FORCE;
	e->rush = s->d.offline;
	if (e->rush)
		e->d.authCode[0] = 0;
	else if (type == FORCE)
		put(e->d.authCode, s->d.authCode);
	if (s->storeAfter)
		storeCard(s, s->tag);
	return done(s, e);
}

int clcSale(int h) { return pay(h, SALE); }
int clcAuth(int h) { return pay(h, AUTH); }
int clcPreAuth(int h) { return pay(h, PREAUTH) != 0; }
int clcCredit(int h) { return pay(h, CREDIT); }
int clcForce(int h) { return pay(h, FORCE); }

static int payment(Entry *e) { return e->r.transType <= FORCE; }

/* An open payment that may be changed, or NULL with the error kept. */
static Entry *entry(Session *s, int id)
{
	Entry *e = id >= 1 && id <= entries ? &journal[id - 1] : NULL;
	const char *err = !e || !payment(e) ? "Unknown TransId" : e->voided ? "Transaction is voided"
		: e->state != OPEN ? "Transaction is settled" : NULL;
	if (!s->open || err)
		return fail(s, err, 3), NULL;
	return e;
}

/* An open auth not yet finalized, or NULL with the error kept. */
static Entry *openAuth(Session *s, int id)
{
	Entry *e = entry(s, id);
	if (e && e->finalized)
		return fail(s, "Transaction is not an open auth", 3), NULL;
	return e;
}

int clcVoid(int h, int id)
{
	Session *s = ses(h);
	Entry *e = entry(s, id);
	return e && (e->voided = 1) && done(s, e);
}

int clcEdit(int h, int id, int tip, int base)
{
	Session *s = ses(h);
	Entry *e = entry(s, id);
	return e && ((e->d.tip = tip), (e->d.amount = base), done(s, e));
}

int clcAddTip2(int h, int id, int tip, int base) { return clcEdit(h, id, tip, base); }

int clcAddTip(int h, int id, int tip)
{
	Session *s = ses(h);
	Entry *e = entry(s, id);
	return e && ((e->d.tip = tip), done(s, e));
}

int clcFinalize(int h, int id, int tip, int base)
{
	Session *s = ses(h);
	Entry *e = openAuth(s, id);
	return e && ((e->d.tip = tip), (e->d.amount = base), (e->finalized = 1), done(s, e));
}

int clcReAuth(int h, int id, int amount)
{
	Session *s = ses(h);
	Entry *e = openAuth(s, id);
	return e && ((e->d.amount = amount), done(s, e));
}

int clcRealAuth(int h, int id)
{
	Session *s = ses(h);
	Entry *e = entry(s, id);
	if (!e)
		return 0;
	if (!e->rush)
		return fail(s, "Transaction is not a rush approval", 3);
	if (!online(s))
		return fail(s, "Server is offline", 2);
	e->rush = 0;
	snprintf(e->d.authCode, sizeof e->d.authCode, "A%06d", e->r.transId);
	return done(s, e) != 0;
}

int clcLoadTransactionByTransId(int h, int id, int current)
{
	Session *s = ses(h);
	Entry *e = id >= 1 && id <= entries ? &journal[id - 1] : NULL;
	if (!s->open || !e || e->state != (current ? OPEN : SETTLED))
		return 0;
	load(s, e);
	return 1;
}

int clcFindTransIdByInvoiceId(int h, int invoice, int fromTop)
{
	Session *s = ses(h);
	for (int i = fromTop ? 0 : s->found; s->open && i < entries; i++)
		if (journal[i].state == OPEN && journal[i].d.invoiceId == invoice)
			return s->found = i + 1;
	return 0;
}

static int signedTotal(Entry *e) { return e->r.transType == CREDIT ? -total(&e->d) : total(&e->d); }

/* Journal info over the open payments, of one merchant index or of all (-1). */
static int journalInfo(Session *s, int merchant)
{
	memset(s->count, 0, sizeof s->count);
	memset(s->total, 0, sizeof s->total);
	memset(s->ids, 0, sizeof s->ids);
	for (int i = 0; s->open && i < entries; i++) {
		Entry *e = &journal[i];
		if (e->state != OPEN || !payment(e) || e->voided || (merchant >= 0 && e->merchant != merchant))
			continue;
		int f = e->finalized;
		size_t n = strlen(s->ids[f]);
		s->count[f]++;
		s->total[f] += signedTotal(e);
		snprintf(s->ids[f] + n, BUF - n, n ? ",%d" : "%d", e->r.transId);
	}
	return s->open;
}

int clcGetJournalInfo(int h) { return journalInfo(ses(h), -1); }
int clcGetUnFinalizedCount(int h) { return ses(h)->count[0]; }
int clcGetFinalizedCount(int h) { return ses(h)->count[1]; }
int clcGetUnFinalizedTotal(int h) { return ses(h)->total[0]; }
int clcGetFinalizedTotal(int h) { return ses(h)->total[1]; }
const char *clcGetUnFinalizedTransIdString(int h) { return ses(h)->ids[0]; }
const char *clcGetFinalizedTransIdString(int h) { return ses(h)->ids[1]; }

const char *clcGetRushApprovalTransIdString(int h, unsigned short *c)
{
	Session *s = ses(h);
	s->out[0] = 0;
	for (int i = 0; s->open && i < entries; i++) {
		size_t n = strlen(s->out);
		if (journal[i].rush && !journal[i].voided)
			snprintf(s->out + n, BUF - n, n ? ",%d" : "%d", journal[i].r.transId);
	}
	return s->out;
}

/* Copies text into c as 16-bit chars, NUL included, BUF at the most. */
static void widen(unsigned short *c, const char *text)
{
	size_t i = 0;
	for (; text[i] && i < BUF - 1; i++)
		c[i] = (unsigned char)text[i];
	c[i] = 0;
}

int clcCopyRushApprovalTransIdString(int h, unsigned short *c)
{
	const char *ids = clcGetRushApprovalTransIdString(h, NULL);
	if (!ses(h)->open)
		return 0;
	if (!c)
		return strlen(ids) + 1;
	widen(c, ids);
	return strlen(ids);
}

/* Marks the open payments that match an id (0: any) and a card type (-1: any). */
static int mark(int h, int id, int type, int selected)
{
	int n = 0;
	for (int i = 0; ses(h)->open && i < entries; i++) {
		Entry *e = &journal[i];
		if (e->state == OPEN && payment(e) && (!id || e->r.transId == id) && (type < 0 || e->cardType == type))
			e->selected = selected, n++;
	}
	return n > 0;
}

int clcMarkSelected(int h, int id, int selected) { return id && mark(h, id, -1, selected); }
int clcMarkAllSelected(int h, int selected) { return mark(h, 0, -1, selected); }
int clcMarkSelectedByCardType(int h, short type, int selected) { return mark(h, 0, type, selected); }

/* Totals and counts, by card type, of the open finalized payments. */
static void openBatch(int sum[10], int count[10])
{
	memset(sum, 0, 10 * sizeof *sum);
	memset(count, 0, 10 * sizeof *count);
	for (int i = 0; i < entries; i++) {
		Entry *e = &journal[i];
		if (e->state == OPEN && payment(e) && !e->voided && e->finalized) {
			sum[e->cardType] += signedTotal(e);
			count[e->cardType]++;
		}
	}
}

int clcBatch2(int h, short type, int selectedOnly)
{
	Session *s = ses(h);
	int sum[10] = {0}, count[10] = {0}, n = 0;
	if (!online(s))
		return fail(s, "Server is offline", 2);
	for (int i = 0; i < entries; i++) {
		Entry *e = &journal[i];
		if (e->state != OPEN || !payment(e) || (type && e->cardType != type) || (selectedOnly && !e->selected))
			continue;
		if (e->voided)
			e->state = GONE;
		else if (e->finalized) {
			e->state = SETTLED;
			sum[e->cardType] += signedTotal(e);
			count[e->cardType]++;
			n++;
		}
	}
	if (!n)
		return fail(s, "Nothing to settle", 3);
	for (int t = 0; t < 10; t++)
		if (count[t]) {
			prevTotal[t] = sum[t];
			prevCount[t] = count[t];
			batchNum[t]++;
		}
	return done(s, NULL);
}

int clcBatch(int h) { return clcBatch2(h, 0, 0); }
int clcBatchByCardTypeOnly(int h, short type) { return clcBatch2(h, type, 0); }

short clcGetBatchCardTypeCount(int h)
{
	int sum[10], count[10], n = 0;
	openBatch(sum, count);
	for (int t = 0; ses(h)->open && t < 10; t++)
		n += count[t] > 0;
	return n;
}

short clcGetBatchCardType(int h, short index)
{
	int sum[10], count[10];
	openBatch(sum, count);
	for (int t = 0; ses(h)->open && t < 10; t++)
		if (count[t] && index-- == 0)
			return t;
	return 0;
}

int clcGetBatchTotal(int h, short type)
{
	int sum[10], count[10];
	openBatch(sum, count);
	return ses(h)->open && TYPE(type) ? sum[type] : 0;
}

int clcGetPreviousBatchTotal(int h, short type) { return ses(h)->open && TYPE(type) ? prevTotal[type] : 0; }
short clcGetPreviousBatchCardClassTypeCount(int h, short type) { return ses(h)->open && TYPE(type) ? prevCount[type] : 0; }

void clcSetBatchNum(int h, short type, short n)
{
	if (ses(h)->open && TYPE(type))
		batchNum[type] = n;
}

short clcGetBatchNum(int h) { Session *s = ses(h); return s->open ? batchNum[cardType(s->d.account)] : 0; }

/* ---- gift cards, loyalty, stored cards, PIN pad, encryption, dialogs ---- */

/* The gift card and points of an account, for the process; NULL for none unless made. */
static Card *cardOf(const char *account, int make)
{
	for (int i = 0; *account && i < cards; i++)
		if (!strcmp(card[i].account, account))
			return &card[i];
	if (!*account || !make)
		return NULL;
	Card *c = grow(card, cards);
	put(c->account, account);
	return c;
}

static int gift(int h, int type)
{
	Session *s = ses(h);
	if (!ready(s, type == ACTIVATE && s->d.amount <= 0 ? "Amount is missing" : NULL, 0))
		return 0;
	Card *c = cardOf(s->d.account, 1);
	int amount = s->d.amount, shown;
	if (type == ACTIVATE ? c->active : !c->active)
		return fail(s, c->active ? "Card is already active" : "Card is not active", 3);
	if (type == REDEEM && amount > c->balance)
		return fail(s, "Insufficient balance", 3);
	c->active = type != DEACTIVATE;
	c->balance = type == ACTIVATE ? amount : type == ADJUST ? c->balance + amount : type == REDEEM ? c->balance - amount : c->balance;
	shown = c->balance;
	if (type == DEACTIVATE)
		c->balance = 0;
	int id = done(s, add(s, type));
	s->balance = shown;
	return id;
}

int clcActivate(int h) { return gift(h, ACTIVATE); }
int clcAdjustBalance(int h) { return gift(h, ADJUST); }
int clcRedeem(int h) { return gift(h, REDEEM); }
int clcDeactivate(int h) { return gift(h, DEACTIVATE); }
int clcInquire(int h) { return gift(h, INQUIRE); }
int clcGetBalanceAmount(int h) { return ses(h)->balance; }
int clcGetIsPrepaid(int h) { Card *c = cardOf(ses(h)->d.account, 0); return c && c->active; }

void clcSetUnits(int h, int v) { ses(h)->d.units = v; }
void clcSetMoneyAmount(int h, int v) { ses(h)->d.moneyAmount = v; }
void clcSetPromoCode(int h, int v) { ses(h)->d.promoCode = v; }

static int loyalty(int h, int type)
{
	Session *s = ses(h);
	if (!ready(s, s->d.units <= 0 ? "Units are missing" : NULL, 0))
		return 0;
	Card *c = cardOf(s->d.account, 1);
	if (type == REDEMPTION && s->d.units > c->points)
		return fail(s, "Not enough points", 3);
	if (type == ISSUANCE) {
		c->points += s->d.units;
		c->lifetime += s->d.units;
	} else {
		c->points -= s->d.units;
		c->benefit += s->d.moneyAmount;
	}
	return done(s, add(s, type));
}

int clcIssuance(int h) { return loyalty(h, ISSUANCE); }
int clcRedemption(int h) { return loyalty(h, REDEMPTION); }
int clcGetCustomerPoints(int h) { Card *c = cardOf(ses(h)->d.account, 0); return c ? c->points : 0; }
int clcGetCustomerLifetimePoints(int h) { Card *c = cardOf(ses(h)->d.account, 0); return c ? c->lifetime : 0; }
int clcGetTotalBenefit(int h) { Card *c = cardOf(ses(h)->d.account, 0); return c ? c->benefit : 0; }

int clcInquireAccountActivity(int h)
{
	Session *s = ses(h);
	Card *c = cardOf(s->d.account, 0);
	if (!c || !(c->active || c->lifetime))
		return fail(s, "No activity for this account", 3);
	s->balance = c->balance;
	return done(s, NULL);
}

int clcInquireMerchantActivity(int h) { Session *s = ses(h); return journalInfo(s, s->merchantIndex); }

TEXT(Tag, tag)
void clcSetStoreCardAfterTrans(int h, int v) { ses(h)->storeAfter = v; }

/* The stored card under a tag, for the process; NULL for none. */
static Stored *tagged(const char *tag)
{
	for (int i = 0; tag && *tag && i < storedCards; i++)
		if (!strcmp(stored[i].tag, tag))
			return &stored[i];
	return NULL;
}

static int storeCard(Session *s, const char *tag)
{
	if (!s->open || !tag || !*tag || !*s->d.account)
		return 0;
	Stored *c = tagged(tag);
	if (!c)
		c = grow(stored, storedCards);
	put(c->tag, tag);
	put(c->account, s->d.account);
	put(c->holder, s->d.holder);
	put(c->avsData, s->d.avsData);
	put(c->avsZip, s->d.avsZip);
	c->expYear = s->d.expYear;
	c->expMonth = s->d.expMonth;
	return 1;
}

int clcStoreCard(int h, const char *tag) { return storeCard(ses(h), tag); }

int clcLoadCard(int h, const char *tag)
{
	Session *s = ses(h);
	Stored *c = tagged(tag);
	if (!s->open || !c)
		return 0;
	put(s->d.account, c->account);
	put(s->d.holder, c->holder);
	put(s->d.avsData, c->avsData);
	put(s->d.avsZip, c->avsZip);
	s->d.expYear = c->expYear;
	s->d.expMonth = c->expMonth;
	return 1;
}

int clcDeleteCard(int h, const char *tag)
{
	Stored *c = tagged(tag);
	return ses(h)->open && c && !(c->tag[0] = 0);
}

const char *clcSearchCard(int h, const char *number)
{
	for (int i = 0; ses(h)->open && number && *number && i < storedCards; i++)
		if (*stored[i].tag && !strcmp(stored[i].account, number))
			return stored[i].tag;
	return "";
}

static int nibble(char x) { return x <= '9' ? x - '0' : (x | 32) - 'a' + 10; }

/* isRefund only changes what a real pad shows. */
int clcPinpadRequestEntry(int h, const char *account, int amount, int isRefund)
{
	Session *s = ses(h);
	const char *pin = cfg(s, "Pinpad.PIN");
	char field[20], pan[17] = "0000000000000000";
	size_t n = account ? strlen(account) : 0;
	if (!s->open)
		return 0;
	if (!n || amount <= 0)
		return fail(s, n ? "Amount is missing" : "Account number is missing", 1);
	/* ISO 9564 format 0: 0, the PIN's length, the PIN, F-padded, XOR 0000 and the 12 digits before the check digit */
	snprintf(field, sizeof field, "0%X%-14.14s", (unsigned)strlen(pin) & 15, pin);
	for (size_t i = 0; i + 1 < n && i < 12; i++)
		pan[15 - i] = account[n - 2 - i];
	for (int i = 0; i < 16; i++)
		s->d.pinBlock[i] = "0123456789ABCDEF"[nibble(field[i] == ' ' ? 'F' : field[i]) ^ nibble(pan[i])];
	s->d.pinBlock[16] = 0;
	snprintf(s->d.dukpt, sizeof s->d.dukpt, "%s%05X", cfg(s, "Pinpad.KSN"), ++pinEntries);
	put(s->d.keyPointer, cfg(s, "Pinpad.KeyPointer"));
	s->pinpad = 1;
	return done(s, NULL);
}

const char *clcPinpadGetPINBlock(int h) { return ses(h)->d.pinBlock; }
const char *clcPinpadGetDUKPTValue(int h) { return ses(h)->d.dukpt; }
const char *clcPinpadGetKeyPointer(int h) { return ses(h)->d.keyPointer; }

int clcPinpadShowDone(int h)
{
	Session *s = ses(h);
	int was = s->pinpad;
	s->pinpad = 0;
	return was;
}

/* Each byte of in XOR the key's bytes in turn, as uppercase hex into out, or back; "" and 0 on failure. */
static int xorHex(const char *key, const char *in, int decrypt, char *out)
{
	size_t k = key ? strlen(key) : 0, n = in ? strlen(in) : 0, o = 0;
	out[0] = 0;
	if (!k || (decrypt && (n % 2 || strspn(in, "0123456789ABCDEFabcdef") != n)))
		return 0;
	for (size_t i = 0; i < (decrypt ? n / 2 : n) && o + (decrypt ? 1 : 2) < BUF; i++) {
		int b = (decrypt ? nibble(in[2 * i]) << 4 | nibble(in[2 * i + 1]) : (unsigned char)in[i]) ^ (unsigned char)key[i % k];
		o += decrypt ? (out[o] = b, 1) : sprintf(out + o, "%02X", b);
	}
	out[o] = 0;
	return 1;
}

int clcEncryptData(int h, const char *key, const char *in, unsigned short *c)
{
	Session *s = ses(h);
	int ok = s->open && xorHex(key, in, 0, s->out);
	widen(c, ok ? s->out : "");
	return ok;
}

int clcDecryptData(int h, const char *key, const char *in, unsigned short *c)
{
	Session *s = ses(h);
	int ok = s->open && xorHex(key, in, 1, s->out);
	widen(c, ok ? s->out : "");
	return ok;
}

const char *clcGetMACFieldData(int h)
{
	Session *s = ses(h);
	xorHex(cfg(s, "MACKey"), s->d.macData, 0, s->out);
	return s->out;
}

/* The dialogs: no window here; each runs its operation on the data already set. */
int clcUISale(int h) { return clcSale(h) != 0; }
int clcUIAuth(int h) { return clcAuth(h) != 0; }
int clcUICredit(int h) { return clcCredit(h) != 0; }
int clcUIActivate(int h) { return clcActivate(h) != 0; }
int clcUIDeactivate(int h) { return clcDeactivate(h) != 0; }
int clcUIAdjustBalance(int h) { return clcAdjustBalance(h) != 0; }
int clcUIInquire(int h) { return clcInquire(h) != 0; }
int clcUIAccountActivity(int h) { return clcInquireAccountActivity(h); }
int clcUIAddTip(int h) { Session *s = ses(h); return clcAddTip(h, s->r.transId, s->d.tip); }
int clcUIVoid(int h) { return clcVoid(h, ses(h)->r.transId); }
int clcUIStoreCard(int h) { return clcStoreCard(h, ses(h)->tag); }
const char *clcUISearchCard(int h) { return clcSearchCard(h, ses(h)->d.account); }
