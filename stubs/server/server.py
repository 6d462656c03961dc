#!/usr/bin/env python3
"""Stand-in for the Paiyuanxian app's backend, which cannot be had here (and for its SMS gateway:
verification codes are written to this log, never sent).

One process (Python 3 standard library only) serves every URL the app calls; the app's host names
(all *.example, see ./hosts) are pointed at 127.0.0.1 by a hosts file given to the JVM as
-Djdk.net.hosts.file=stubs/server/hosts, so no URL in the code changes.

  python3 stubs/server/server.py [--port 8080] [--scan-port 80] [--seed stubs/server/seed.json]

Serves:
  POST .../mainQuery.do           every action, dispatched on the form field actionName (JSON replies,
                                  always HTTP 200, the app reads "code"/"msg")
  POST .../uploadUserPortrait.do  portrait upload (multipart part "portrait"), served back under /img/portrait/
  POST .../recevice_json.php      image recognition upload (also on --scan-port, the app calls port 80)
  POST .../postUserBehavior.do    analytics rows (logged)
  GET  /img/...                   plain solid placeholder PNGs for every image URL of the seed data
  GET  /wap/pay?payOrderId=..     the WAP payment page of doConfirmOrder type 2 (billing stand-in: it
                                  takes no money, the order stays unpaid)
  GET  /page/<name>, /apk/<name>  pages linked from the seed data, a placeholder download
  GET  /201402/valentine/         the events tab's page (http://campaign.example/..., on --scan-port 80)

Signs (SyridexApp.java): dS = gS = md5("paiyuanxian@@YOUR_KEY_CODE"); uS = md5(that prefix + "@@" + key),
key being the session key of the account named by userAccount (uid); the portrait upload carries
md5("1@paiyuanxian@YOUR_USER_CENTER_KEY@" + uid). A wrong sign answers 401.

Test-only endpoints (tests call them, the app never does; replies are JSON {code, msg, data}):
  GET  /test/lastSms?phone=&type=   the last SMS code sent to phone for smsType 1/2/3
  POST /test/markPaid  orderId      the billing side reports a ticket or coupon order paid
                                    (the server never marks an order paid by itself)
  POST /test/expire    orderId      moves an unpaid ticket order past its 15 minutes
  POST /test/setVersion versionCode  the version code doUpdateVersion reports
  POST /test/shakeOdds percent [present]  chance in % that a shake draw wins (seed: 30), and the
                                    present id a win then draws (none: any in stock)
  POST /test/failNext  [action]     the next mainQuery.do (of that actionName, if given) answers HTTP 500,
                                    as a broken gateway would
  POST /test/analyticsDown down     1: postUserBehavior.do answers HTTP 500 until called with 0
  GET  /test/state                  users, orders, coupon orders, prizes, messages, feedback, comments as stored
"""
import argparse, base64, hashlib, json, math, os, random, re, struct, threading, time, traceback, zlib
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOST = "http://service.example:8080"
KEY_PREFIX = "paiyuanxian@@YOUR_KEY_CODE"  # SyridexApp.keyName + "@@" + keyCode
UCENTER_PREFIX = "1@paiyuanxian@YOUR_USER_CENTER_KEY@"  # getSyridexUidSign
PAY_MINUTES = 15
FILM_SIZE = {"2D": 1, "3D": 2, "3.4D": 3, "IMAX": 4}  # CouponScheduleInfo.productSize; 5 (点卡) fits every show


def md5(s):
	return hashlib.md5(s.encode("utf-8")).hexdigest()


DEFAULT_SIGN = md5(KEY_PREFIX)
SCAN_API_KEY = md5("YOUR_API_KEY_SEED")  # UpdateCaptureTask's api_key


def log(*a):
	print(datetime.now().strftime("%H:%M:%S"), *a, flush=True)


def day(offset=0):
	return (date.today() + timedelta(days=offset)).strftime("%Y-%m-%d")


def stamp(dt):
	return dt.strftime("%Y-%m-%d %H:%M:%S")


def digits(n):
	return "".join(random.choice("0123456789") for _ in range(n))


def is_phone(s):
	return bool(re.fullmatch(r"1\d{10}", s or ""))


def num(s, default=0.0):
	try:
		return float(s)
	except (TypeError, ValueError):
		return default


def page_of(items, p):
	"""One page of items and the CommonPage the app reads (pageNo, totalPage)."""
	no = max(1, int(num(p.get("page.pageNo"), 1)))
	size = min(100, max(1, int(num(p.get("page.pageSize"), 20))))
	total = (len(items) + size - 1) // size
	return {"data": items[(no - 1) * size:no * size],
		"page": {"pageNo": no, "pageSize": size, "totalPage": total, "totalCount": len(items)}}


def distance(lat, lng, c):
	"""Metres between a position and a cinema or city (haversine); 0 when no position is known."""
	try:
		la1, lo1 = math.radians(float(lat)), math.radians(float(lng))
	except (TypeError, ValueError):
		return 0
	la2, lo2 = math.radians(c["lat"]), math.radians(c["lng"])
	h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
	return int(12742000 * math.asin(math.sqrt(h)))


class ApiError(Exception):
	def __init__(self, code, msg, **extra):
		super().__init__(msg)
		self.reply = dict(code=code, msg=msg, **extra)


ACTIONS = {}


def action(name, sign="d"):
	"""sign: "d" default sign (dS/gS), "u" user sign (uS, userAccount required), "du" uS when userAccount is sent, else dS."""
	def reg(fn):
		ACTIONS[name] = (fn, sign)
		return fn
	return reg


class Store:
	# ---------------------------------------------------------------- seed and state
	def __init__(self, seed_path):
		self.lock = threading.RLock()
		with open(seed_path, encoding="utf-8") as f:
			s = self.seed = json.load(f)
		self.img = s["imageBase"]
		self.fail_next = False
		self.analytics_down = False
		self.cities = s["cities"]
		self.movies = {m["id"]: m for m in s["movies"]}
		self.cinemas = {str(c["id"]): c for c in s["cinemas"]}
		self.layouts = {k: self.build_layout(v) for k, v in s["layouts"].items()}
		self.events = {e["id"]: e for e in s["events"]}
		self.tags = {code: e["id"] for e in s["events"] for code in e["tags"]}
		self.presents = {p["id"]: dict(p) for p in s["presents"]}
		self.version = dict(s["version"])
		self.odds = s["shake"]["odds"]
		self.pick = ""  # the present a win draws, set by a test's /test/shakeOdds; "": any in stock
		now = datetime.now()
		self.comments = [{k: v for k, v in c.items() if k != "ago"} | {"time": stamp(now - timedelta(days=c["ago"]))} for c in s["comments"]]
		self.users, self.sms, self.orders, self.corders, self.payments = {}, {}, {}, {}, {}
		self.codes, self.used_codes = {}, set()  # coupon code -> coupon order no; codes spent on tickets
		self.prizes, self.messages, self.feedback = [], [], []
		self.serial = 0
		for u in s["users"]:
			self.new_user(uid=u["uid"], phone=u.get("phone", ""), email=u.get("email", ""), password=md5(u["password"]),
				nickname=u["nickname"], score=u.get("score", 0), sex=u.get("sex", ""), birthday=u.get("birthday", ""), old=u.get("old", False))

	@staticmethod
	def build_layout(lines):
		"""A hall's seat grid from seed rows: o seat, x broken seat (always taken), L/R couple seat halves, _ aisle."""
		rows, seats, broken = [], {}, []
		for r, line in enumerate(lines):
			row_id, n, cols, love, nos = str(r + 1), 0, [], [], []
			for ch in line:
				if ch == "_":
					cols.append(""), love.append("ZL"), nos.append("")
					continue
				n += 1
				no = "%s_%d" % (row_id, n)
				cols.append(str(n)), love.append({"L": "1", "R": "2"}.get(ch, "0")), nos.append(no)
				seats[no] = (row_id, str(n))
				if ch == "x":
					broken.append(no)
			rows.append({"rowNum": r, "rowId": row_id, "columnIds": "|".join(cols), "loveIndex": "|".join(love), "seatNoArr": "|".join(nos)})
		return {"rows": rows, "seats": seats, "broken": broken, "maxRownum": len(lines) - 1, "maxColumn": max(map(len, lines)) - 1}

	def next_no(self, prefix):
		self.serial += 1
		return "%s%s%04d" % (prefix, datetime.now().strftime("%Y%m%d%H%M%S"), self.serial)

	def new_user(self, uid=None, password="", nickname="", score=0, **kw):
		uid = uid or str(100001 + len(self.users))
		while uid in self.users:
			uid = str(int(uid) + 1)
		u = dict(uid=uid, shanNumber="8" + uid, phone="", email="", name="", createFrom="1", password=password.lower(),
			key=os.urandom(16).hex(), score=score, nickname=nickname or "拍友" + uid[-4:], sex="", birthday="", myTag="",
			provinceId="", cityId="", bloodType="", portrait=None, portraitVer=0, old=False, checkins=set(),
			address=None, scans=[], history=[], commented=set())
		u.update(kw)
		u["name"] = u["name"] or u["phone"] or u["email"]
		self.users[uid] = u
		return u

	def find_user(self, account):
		account = (account or "").strip()
		for u in self.users.values():
			if account and account.lower() in (u["phone"], u["email"].lower(), u["shanNumber"]):
				return u
		return None

	def expire(self):
		"""Unpaid ticket orders expire after PAY_MINUTES, which frees their seats."""
		now = datetime.now()
		for o in self.orders.values():
			if o["status"] == 1 and now >= o["deadline"]:
				o["status"] = 2
				log("order %s expired, seats %s freed" % (o["orderNo"], o["seatInfo"]))

	# ---------------------------------------------------------------- JSON shapes the tasks parse
	def image(self, path):
		return self.img + path

	def movie_json(self, m):
		d = {k: m.get(k, "") for k in ("id", "title", "ratingScore", "filmDesc", "filmType", "director", "mainCharacter",
			"genre", "movieLength", "issueArea", "movieSynopsis", "toppicLink")}
		stills = range(1, m.get("stills", 0) + 1)
		d.update(type=m["type"], releaseDate=day(m["release"]) if "release" in m else "",
			link=self.image(m["trailer"]) if "trailer" in m else "",
			posterLink=self.image("poster/%s.png" % m["id"]), thumbnailLink=self.image("thumb/%s.png" % m["id"]),
			thumbnailImg=self.image("still/%s-1.png" % m["id"]) if m.get("stills") else "",
			imageData=[{"md5": "%s-%d" % (m["id"], i), "url": self.image("stillthumb/%s-%d.png" % (m["id"], i))} for i in stills],
			bigData=[{"md5": "%s-%d" % (m["id"], i), "url": self.image("still/%s-%d.png" % (m["id"], i))} for i in stills if i not in m.get("noBig", [])])
		return d

	def cinema_json(self, c, lat=None, lng=None):
		prices = [e["price"] for e in c["shows"] if e["price"]]
		return {"id": c["id"], "name": c["name"], "address": c["address"], "phone": c["phone"],
			"latitude": str(c["lat"]), "longitude": str(c["lng"]), "sellFlag": c["sellFlag"],
			"isFlag": 1 if c["sellFlag"] in (1, 3) else 2, "isBuy": 1 if c["buyList"] else 0,
			"distance": distance(lat, lng, c), "salePrice": str(int(min(prices))) if prices else ""}

	def show(self, show_id):
		"""A show from its id "<cinema>-<hall>-<movie>-<yyyymmdd>-<hhmm>", or None."""
		m = re.fullmatch(r"(\w+)-(\w+)-(\w+)-(\d{8})-(\d{4})", show_id or "")
		c = m and self.cinemas.get(m.group(1))
		if not c:
			return None
		hhmm = m.group(5)[:2] + ":" + m.group(5)[2:]
		for e in c["shows"]:
			if e["hall"] == m.group(2) and e["movie"] == m.group(3) and hhmm in e["times"]:
				return self.make_show(c, e, datetime.strptime(m.group(4), "%Y%m%d").date(), hhmm)
		return None

	def make_show(self, c, e, d, hhmm):
		movie = self.movies[e["movie"]]
		hall = next(h for h in c["halls"] if h["id"] == e["hall"])
		start = datetime.combine(d, datetime.strptime(hhmm, "%H:%M").time())
		end = start + timedelta(minutes=int(re.sub(r"\D", "", movie.get("movieLength", "")) or 120))
		sid = "%s-%s-%s-%s-%s" % (c["id"], e["hall"], e["movie"], d.strftime("%Y%m%d"), hhmm.replace(":", ""))
		return {"showId": sid, "cinema": c, "hall": hall, "movie": movie, "entry": e, "start": start,
			"layout": self.layouts[hall["layout"]], "onSale": c["sellFlag"] in (1, 3) and e["price"] > 0 and start > datetime.now()}

	def film_days(self, c, movie_id):
		"""FilmTime entries for today, tomorrow and the day after: {key: yyyy-MM-dd, value: [TimeData]}."""
		out = []
		for off in range(3):
			d = date.today() + timedelta(days=off)
			shows = sorted((self.make_show(c, e, d, t) for e in c["shows"] if e["movie"] == movie_id for t in e["times"]), key=lambda s: s["start"])
			out.append({"key": d.strftime("%Y-%m-%d"), "value": [self.time_data(s) for s in shows]})
		return out

	def time_data(self, s):
		e, length = s["entry"], int(re.sub(r"\D", "", s["movie"].get("movieLength", "")) or 120)
		return {"showId": s["showId"], "timePoint": s["start"].strftime("%H:%M"),
			"endDate": (s["start"] + timedelta(minutes=length)).strftime("%H:%M"), "movieType": s["movie"]["filmType"],
			"movieFormat": e["format"], "isFlag": 1 if s["onSale"] else 0, "cinemaPrice": float(e["cinemaPrice"]),
			"moviePrice": float(e["price"]), "isExchange": e["exchange"]}

	def taken(self, show_id, layout):
		"""Seat numbers of a show that nobody can buy: broken seats, seats of live unpaid orders and of sold ones."""
		t = set(layout["broken"])
		for o in self.orders.values():
			if o["showId"] == show_id and o["status"] in (1, 4):
				t.update(o["seats"])
		return t

	def hall_json(self, s):
		lay = s["layout"]
		rows = {}
		for no in sorted(self.taken(s["showId"], lay), key=lambda n: [int(x) for x in n.split("_")]):
			r, c = lay["seats"][no]
			rows.setdefault(r, []).append(c)
		return {"showId": s["showId"], "hallName": s["hall"]["name"], "maxRownum": lay["maxRownum"], "maxColumn": lay["maxColumn"],
			"row": lay["rows"], "seat": [{"rowId": r, "columnIds": "|".join(cs)} for r, cs in rows.items()]}

	def order_json(self, o):
		left = int((o["deadline"] - datetime.now()).total_seconds() * 1000) if o["status"] == 1 else 0
		msg = {1: "请在%d分钟内完成支付，超时座位将被释放。" % PAY_MINUTES, 2: "订单已超时失效。",
			4: "请凭取票码 %s 到影院自助取票机取票。" % o["ticketCode"]}.get(o["status"], "")
		return {k: o[k] for k in ("orderNo", "showId", "movieName", "cinemaName", "hallName", "showDate", "showTime", "seatInfo",
			"count", "salePrice", "amount", "mobile", "ticketCode", "isExchange", "orderTime")} | {
			"seqNo": o["showId"], "orderStatus": o["status"], "residueLong": max(0, left), "couponCode": ",".join(o["coupons"]), "msg": msg}

	def corder_status(self, c):
		"""Coupon order status: 1 unused, 2 partly used, 3 used up, 4 expired."""
		used = sum(1 for code in c["codes"] if code in self.used_codes)
		if c["codes"] and used == len(c["codes"]):
			return 3
		if c["hotsellEnd"] < day():
			return 4
		return 2 if used else 1

	def corder_json(self, c):
		return {k: c[k] for k in ("orderNo", "payAmount", "mobile", "cinemaName", "productSize", "hotsellEnd", "orderTime",
			"webMemo", "count", "ticketName")} | {"ticketCode": ",".join(c["codes"]), "status": self.corder_status(c)}

	def base_json(self, u):
		return {k: u[k] for k in ("uid", "shanNumber", "phone", "email", "name", "nickname", "createFrom")} | {"score": str(u["score"])}

	def portraits(self, u):
		return {size: "%s/img/portrait/%s/%s.jpg?v=%d" % (HOST, u["uid"], size, u["portraitVer"]) for size in ("35_35", "50_50", "80_80")}

	def login_json(self, u, with_password=False):
		base = self.base_json(u)
		if with_password:
			base["password"] = u["password"]
		ext = {k: u[k] for k in ("birthday", "bloodType", "provinceId", "myTag", "sex", "cityId", "uid")}
		ext.update(constellation="", lifeStatus="", maritalStatus="", isPortrait="1" if u["portrait"] else "0")
		if u["portrait"]:
			ext.update({"url_" + k: v for k, v in self.portraits(u).items()})
		return {"uid": u["uid"], "old": bool(u["old"]), "key": u["key"], "baseInfo": base, "extendInfo": ext}

	def event_json(self, e, u=None):
		scanned = set(u["scans"]) if u else set()
		status = "0" if day(e["start"]) > day() else "2" if day(e["end"]) < day() else "1"
		return {"id": e["id"], "name": e["name"], "summary": e["summary"], "description": e["description"], "status": status,
			"startDate": day(e["start"]), "endDate": day(e["end"]), "imageLink": self.image("event/%s.png" % e["id"]),
			"tagArray": [{"url": self.image("tag/%s.png" % code), "flag": 1 if code in scanned else 0} for code in e["tags"]]}

	# ---------------------------------------------------------------- rules shared by several actions
	def check_sms(self, phone, sms_type, code):
		sent = self.sms.get((phone, str(sms_type)))
		if not sent or sent["code"] != (code or "").strip() or time.time() > sent["expiry"]:
			raise ApiError(400, "验证码错误或已过期")
		del self.sms[(phone, str(sms_type))]

	def check_password(self, u, password):
		if (password or "").lower() != u["password"]:
			raise ApiError(401, "密码错误")

	def coupon_error(self, code, s):
		"""Why an exchange-coupon code cannot pay for a seat of show s, or None."""
		c = self.corders.get(self.codes.get(code))
		if not c:
			return "券号不存在"
		if code in self.used_codes:
			return "该券号已使用"
		if c["hotsellEnd"] < day():
			return "该券已过期"
		if str(c["cinemaId"]) != str(s["cinema"]["id"]):
			return "该券不适用于本影院"
		if c["productSize"] != 5 and c["productSize"] != FILM_SIZE.get(s["movie"]["filmType"]):
			return "券类型与场次不符"
		return None

	def pay(self, order_no):
		"""The billing side reports order_no paid: a ticket order is sold, a coupon order gets its codes."""
		o = self.orders.get(order_no)
		if o:
			if o["status"] != 1:
				raise ApiError(400, "订单状态为%d，不能支付" % o["status"])
			pending = [p for p in self.payments.values() if p["orderNo"] == order_no]
			coupons = pending[-1]["coupons"] if pending else []
			for code in coupons:
				if code in self.used_codes:
					raise ApiError(400, "券号已被使用：" + code)
			self.used_codes.update(coupons)
			o.update(status=4, ticketCode=digits(10), coupons=coupons)
			log("order %s paid, ticket code %s" % (order_no, o["ticketCode"]))
			return self.order_json(o)
		c = self.corders.get(order_no)
		if not c:
			raise ApiError(404, "订单不存在")
		if c["paid"]:
			raise ApiError(400, "订单已支付")
		c["paid"] = True
		for _ in range(c["count"]):
			code = digits(12)
			c["codes"].append(code)
			self.codes[code] = order_no
		log("coupon order %s paid, codes %s" % (order_no, ",".join(c["codes"])))
		return self.corder_json(c)

	def dispatch(self, p):
		name = p.get("actionName", "")
		if name not in ACTIONS:
			raise ApiError(400, "未知的接口：" + name)
		fn, sign = ACTIONS[name]
		user = None
		if sign == "u" or (sign == "du" and p.get("userAccount")):
			user = self.users.get(p.get("userAccount", ""))
			if not user or (p.get("sign") or "").lower() != md5(KEY_PREFIX + "@@" + user["key"]):
				raise ApiError(401, "用户鉴权失败")
		elif (p.get("sign") or "").lower() != DEFAULT_SIGN:
			raise ApiError(401, "签名错误")
		return fn(self, p, user) or {}


def need_user(store, p):
	"""The account a dS action names in userAccount, if any (those actions carry no user sign)."""
	return store.users.get(p.get("userAccount") or "")


# -------------------------------------------------------------------- accounts
@action("doSendSms")
def send_sms(st, p, u):
	phone, t = p.get("phone", ""), p.get("smsType", "")
	if not is_phone(phone):
		raise ApiError(402, "手机号码格式错误")
	if t not in ("1", "2", "3"):
		raise ApiError(400, "短信类型错误")
	if t == "1" and st.find_user(phone):
		raise ApiError(108, "该手机号已注册")
	if t == "3" and not st.find_user(phone):
		raise ApiError(404, "该手机号未注册")
	code = digits(6)
	st.sms[(phone, t)] = {"code": code, "expiry": time.time() + 600}
	log("[SMS stand-in] to %s, type %s (%s): code %s" % (phone, t, {"1": "注册", "2": "绑定手机", "3": "重置密码"}[t], code))


@action("doUserRegister")
def register(st, p, u):
	password = (p.get("password") or "").lower()
	if not re.fullmatch(r"[0-9a-f]{32}", password):
		raise ApiError(400, "密码格式错误")
	if p.get("registerType") == "2":
		phone = p.get("phone", "")
		if not is_phone(phone):
			raise ApiError(402, "手机号码格式错误")
		if st.find_user(phone):
			raise ApiError(108, "该手机号已注册")
		st.check_sms(phone, 1, p.get("smsCode"))
		u = st.new_user(phone=phone, password=password)
	elif p.get("registerType") == "1":
		email = (p.get("email") or "").strip()
		if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
			raise ApiError(400, "邮箱格式错误")
		if st.find_user(email):
			raise ApiError(108, "该邮箱已注册")
		u = st.new_user(email=email, password=password)
	else:
		raise ApiError(400, "注册类型错误")
	log("registered uid %s (%s)" % (u["uid"], u["name"]))
	return {"data": {"uid": u["uid"], "key": u["key"], "baseInfo": st.base_json(u)}}


@action("doUserLogin")
def login(st, p, u):
	u = st.find_user(p.get("account"))
	if not u or u["createFrom"] != "1":
		raise ApiError(401, "账号不存在")
	st.check_password(u, p.get("password"))
	return {"data": st.login_json(u)}


@action("doThirdpartyAccreditLogin")
def third_login(st, p, u):
	origin, name = p.get("createFrom", ""), (p.get("name") or "").strip()
	if origin not in ("2", "3") or not name:
		raise ApiError(400, "参数错误")
	u = next((x for x in st.users.values() if x["createFrom"] == origin and x["name"] == name), None)
	if not u:
		u = st.new_user(name=name, createFrom=origin, nickname=p.get("nickname"), password=md5(os.urandom(8).hex()))
		log("third-party account uid %s (%s %s)" % (u["uid"], {"2": "微博", "3": "QQ"}[origin], name))
	return {"data": st.login_json(u, with_password=True)}


@action("doResetUserPassword")
def reset_password(st, p, u):
	u = st.find_user(p.get("phone"))
	if not u or not is_phone(p.get("phone")):
		raise ApiError(404, "该手机号未注册")
	st.check_sms(u["phone"], 3, p.get("smsCode"))
	if not re.fullmatch(r"[0-9a-fA-F]{32}", p.get("newPassword", "")):
		raise ApiError(400, "密码格式错误")
	u["password"] = p["newPassword"].lower()
	return {"msg": "密码已重置"}


@action("doShanlinkCount")
def user_count(st, p, u):
	return {"data": {"count": str(len(st.users))}}


@action("doUserAllInfo", "u")
def user_info(st, p, u):
	ext = {k: u[k] for k in ("myTag", "provinceId", "cityId", "birthday", "bloodType", "sex")}
	if u["portrait"]:
		ext["portraits"] = st.portraits(u)
	return {"data": {"baseInfo": st.base_json(u), "extendInfo": ext}}


@action("doUpdateUserName", "u")
def update_nickname(st, p, u):
	st.check_password(u, p.get("password"))
	nick = (p.get("nickname") or "").strip()
	if not 0 < len(nick) <= 30:
		raise ApiError(400, "昵称长度不符")
	u["nickname"] = nick
	return {"msg": "昵称已修改"}


@action("doUpdateUserExtend", "u")
def update_extend(st, p, u):
	st.check_password(u, p.get("password"))
	if p.get("sex"):
		if p["sex"] not in ("0", "1"):
			raise ApiError(400, "性别错误")
		u["sex"] = p["sex"]
	if p.get("birthday"):
		try:
			datetime.strptime(p["birthday"], "%Y-%m-%d")
		except ValueError:
			raise ApiError(400, "生日格式错误")
		u["birthday"] = p["birthday"]
	return {"msg": "资料已修改"}


@action("doUpdateUserPhone", "u")
def update_phone(st, p, u):
	st.check_password(u, p.get("password"))
	phone = p.get("phone", "")
	if not is_phone(phone):
		raise ApiError(402, "手机号码格式错误")
	other = st.find_user(phone)
	if other and other is not u:
		raise ApiError(108, "该手机号已被其他账号绑定")
	st.check_sms(phone, 2, p.get("smsCode"))
	u.update(phone=phone, old=False)
	return {"msg": "手机号已绑定"}


@action("doPunchClock", "u")
def checkin(st, p, u):
	if day() in u["checkins"]:
		raise ApiError(503, "今天已经签到过了")
	u["checkins"].add(day())
	u["score"] += 5
	return {"msg": "签到成功", "data": {"score": "5"}}


@action("doSaveFeedback")
def feedback(st, p, u):
	content = (p.get("content") or "").strip()
	if not content or len(content) > 500:
		raise ApiError(400, "反馈内容不能为空")
	st.feedback.append({"userAccount": p.get("userAccount", ""), "content": content, "phone": p.get("phone", ""),
		"qq": p.get("qq", ""), "time": stamp(datetime.now())})
	return {"msg": "感谢您的反馈"}


@action("doFindReceAddress", "u")
def find_address(st, p, u):
	if not u["address"]:
		raise ApiError(404, "还没有收货地址")
	return {"data": u["address"]}


@action("doSaveReceAddress", "u")
def save_address(st, p, u):
	name, addr, phone = (p.get(k, "").strip() for k in ("receName", "receAddress", "recePhone"))
	if not (name and addr and phone):
		raise ApiError(400, "请填写完整的收货信息")
	now = stamp(datetime.now())
	old = u["address"] or {"receId": st.next_no("A"), "createTime": now}
	u["address"] = dict(old, appUserId=u["uid"], receName=name, receAddress=addr, recePhone=phone,
		receCode=p.get("receCode", ""), updateTime=now)
	return {"msg": "收货地址已保存"}


# -------------------------------------------------------------------- movies, cinemas, shows
@action("doAllFilmNews")
def movies(st, p, u):
	kind = int(num(p.get("movieType"), 2))
	city = [c for c in st.cinemas.values() if c["cityId"] == p.get("area")]
	scheduled = {e["movie"] for c in city for e in c["shows"]}
	out = [m for m in st.seed["movies"] if m["showing"] == kind and (m["type"] == 1 or kind == 1 or m["id"] in scheduled)]
	return {"data": [st.movie_json(m) for m in out]}


@action("doFlimNewsDetails")
def movie_detail(st, p, u):
	m = st.movies.get(p.get("movieId", ""))
	if not m:
		raise ApiError(404, "影片不存在")
	return {"data": st.movie_json(m)}


@action("doFilmNewsAllRemark")
def comments(st, p, u):
	items = [c for c in reversed(st.comments) if c["movieId"] == p.get("movieId")]
	return page_of(items, p)


@action("doAddFlimNewsRemark", "u")
def write_comment(st, p, u):
	movie_id, content = p.get("movieId", ""), (p.get("content") or "").strip()
	if movie_id not in st.movies:
		raise ApiError(404, "影片不存在")
	if not content or len(content) > 140:
		raise ApiError(400, "评论内容应为1到140个字")
	st.comments.append({"movieId": movie_id, "userAccount": u["nickname"], "uid": u["uid"], "content": content, "time": stamp(datetime.now())})
	if movie_id in u["commented"]:
		return {"msg": "评论成功", "scoreFlag": "0"}
	u["commented"].add(movie_id)
	u["score"] += 2
	return {"msg": "评论成功", "scoreFlag": "1", "data": {"score": 2}}


@action("doAllAreaByStatus")
def cities(st, p, u):
	groups = {}
	for c in sorted(st.cities, key=lambda c: c["key"]):
		groups.setdefault(c["key"], []).append({"id": c["id"], "name": c["name"]})
	return {"data": [{"key": k, "value": v} for k, v in groups.items()]}


@action("doPositionCity")
def position_city(st, p, u):
	near = sorted(st.cities, key=lambda c: distance(p.get("latitude"), p.get("longitude"), c))[0]
	d = distance(p.get("latitude"), p.get("longitude"), near)
	if not p.get("latitude") or d > 300000 or (num(p.get("latitude")) == 0 and num(p.get("longitude")) == 0):
		raise ApiError(404, "无法确定所在城市")
	return {"data": {"id": near["id"], "name": near["name"]}}


def city_cinemas(st, p, area_key):
	movie = p.get("movieId") or None
	areas = {}
	for c in st.cinemas.values():
		if c["cityId"] == p.get("cityId") and (not movie or any(e["movie"] == movie for e in c["shows"])):
			areas.setdefault(c["area"], []).append(st.cinema_json(c, p.get("latitude"), p.get("longitude")))
	return [{area_key: a, "areaSize": len(v), "areaValue": v} for a, v in areas.items()]


@action("queryCinema")
def cinemas(st, p, u):
	return {"data": city_cinemas(st, p, "areaName")}


@action("doCinemaByFlimNews")
def cinemas_by_movie(st, p, u):
	return {"data": city_cinemas(st, p, "areakey")}


@action("queryAboutAllCinema")
def near_cinemas(st, p, u):
	out = [st.cinema_json(c, p.get("latitude"), p.get("longitude")) for c in st.cinemas.values()]
	return {"data": sorted(out, key=lambda c: c["distance"])}


def cinema_of(st, p):
	c = st.cinemas.get(str(p.get("cinemaId", "")))
	if not c:
		raise ApiError(404, "影院不存在")
	return c


@action("queryFilmShowBySub")
def schedule_by_cinema(st, p, u):
	c = cinema_of(st, p)
	films = []
	for mid in dict.fromkeys(e["movie"] for e in c["shows"]):
		m = st.movies[mid]
		films.append({"filmId": mid, "filmName": m["title"], "img": st.image("poster/%s.png" % mid), "filmValue": st.film_days(c, mid)})
	return {"cinemaData": st.cinema_json(c), "filmArray": films}


@action("doFlimNewsSchedule")
def schedule_by_poster(st, p, u):
	c = cinema_of(st, p)
	return {"cinemaData": st.cinema_json(c), "data": st.film_days(c, p.get("movieId"))}


@action("queryAllTicket")
def cinema_coupons(st, p, u):
	c = cinema_of(st, p)
	tickets = [{k: t[k] for k in ("ticketNo", "ticketName", "cinemaPrice", "salePrice", "productSize", "webMemo")} | {"hotSellEnd": day(t["days"])} for t in c["tickets"]]
	return {"commTicketList": tickets, "buyList": c["buyList"]}


@action("doAllCinemaBuy")
def cinema_deals(st, p, u):
	return {"data": cinema_of(st, p)["buyList"]}


# -------------------------------------------------------------------- seats and ticket orders
def show_of(st, p):
	s = st.show(p.get("showId"))
	if not s:
		raise ApiError(404, "场次不存在")
	return s


@action("queryShowSeat")
def show_seats(st, p, u):
	return {"data": st.hall_json(show_of(st, p))}


@action("doTicketShowSeat", "du")
def show_seats_signed(st, p, u):
	return {"data": st.hall_json(show_of(st, p))}


def create_order(st, p, u, price):
	s = show_of(st, p)
	if not is_phone(p.get("mobile")):
		raise ApiError(402, "手机号码格式错误")
	if not s["onSale"]:
		raise ApiError(400, "该场次已停止售票")
	seats = [x for x in (p.get("seatId") or "").split("|") if x]
	if not seats or len(set(seats)) != len(seats) or len(seats) != int(num(p.get("seatNum"), -1)):
		raise ApiError(400, "座位数量不符")
	if abs(num(price, -1) - s["entry"]["price"]) > 0.005:
		raise ApiError(400, "票价不符")
	lay = s["layout"]
	bad = [x for x in seats if x not in lay["seats"]]
	if bad:
		raise ApiError(400, "座位不存在：" + ",".join(bad))
	label = lambda no: "%s排%s座" % lay["seats"][no]
	taken = [label(x) for x in seats if x in st.taken(s["showId"], lay)]
	if taken:
		raise ApiError(400, "座位已被占用：" + " ".join(taken))
	now, e = datetime.now(), s["entry"]
	o = {"orderNo": st.next_no("T"), "uid": u["uid"], "showId": s["showId"], "seats": seats, "movieName": s["movie"]["title"],
		"cinemaName": s["cinema"]["name"], "hallName": s["hall"]["name"], "showDate": s["start"].strftime("%Y-%m-%d"),
		"showTime": s["start"].strftime("%H:%M"), "seatInfo": " ".join(label(x) for x in seats), "count": len(seats),
		"salePrice": float(e["price"]), "amount": float(e["price"]) * len(seats), "mobile": p["mobile"], "ticketCode": "",
		"isExchange": "1" if e["exchange"] else "0", "orderTime": stamp(now), "deadline": now + timedelta(minutes=PAY_MINUTES),
		"status": 1, "coupons": []}
	st.orders[o["orderNo"]] = o
	log("order %s: %s locked for show %s" % (o["orderNo"], o["seatInfo"], s["showId"]))
	return o


@action("createTicketOrder", "u")
def ticket_order(st, p, u):
	return {"data": st.order_json(create_order(st, p, u, p.get("salePrice")))}


@action("doLockSeat", "u")
def lock_seat(st, p, u):
	if abs(num(p.get("amount"), -1) - num(p.get("signlePrice")) * int(num(p.get("seatNum")))) > 0.005:
		raise ApiError(400, "金额不符")
	return {"data": st.order_json(create_order(st, p, u, p.get("signlePrice")))}


@action("queryTicketOrderByStatus", "u")
def ticket_orders(st, p, u):
	wanted = (1, 2) if p.get("status") == "1" else (3, 4, 6, 7)
	mine = [st.order_json(o) for o in reversed(list(st.orders.values())) if o["uid"] == u["uid"] and o["status"] in wanted]
	return page_of(mine, p)


@action("doExistsValidCoupon", "u")
def check_coupon(st, p, u):
	s = show_of(st, p)
	code = (p.get("couponCode") or "").strip()
	if not s["entry"]["exchange"]:
		raise ApiError(400, "该场次不支持通兑券", errorCoupons=code)
	err = st.coupon_error(code, s)
	if err:
		raise ApiError(400, err, errorCoupons=code)
	return {"msg": "券号有效"}


@action("doConfirmOrder", "u")
def confirm_order(st, p, u):
	order_no, amount = p.get("orderId", ""), num(p.get("amount"), -1)
	o, c = st.orders.get(order_no), st.corders.get(order_no)
	kind = p.get("bussinessType")
	if (o and o["uid"] != u["uid"]) or (c and c["uid"] != u["uid"]) or not (o or c) \
			or (kind and kind != ("ticket_type" if o else "tongdui_type")):
		raise ApiError(404, "订单不存在")
	coupons = [x for x in (p.get("couponCode") or "").split(",") if x]
	if o:
		if o["status"] != 1:
			raise ApiError(400, {2: "订单已过期", 4: "订单已支付"}.get(o["status"], "订单不能支付"))
		s = st.show(o["showId"])
		if coupons and o["isExchange"] != "1":
			raise ApiError(400, "该场次不支持通兑券")
		if len(set(coupons)) != len(coupons) or len(coupons) > o["count"]:
			raise ApiError(400, "通兑券数量不符")
		for code in coupons:
			err = st.coupon_error(code, s)
			if err:
				raise ApiError(400, "%s：%s" % (err, code), errorCoupons=code)
		due = (o["count"] - len(coupons)) * o["salePrice"]
	else:
		if coupons:
			raise ApiError(400, "通兑券订单不能使用通兑券")
		if c["paid"]:
			raise ApiError(400, "订单已支付")
		due = num(c["payAmount"])
	if abs(amount - due) > 0.005:
		raise ApiError(400, "支付金额不符，应付%.1f元" % due)
	pay_id = st.next_no("P")
	st.payments[pay_id] = {"payOrderId": pay_id, "orderNo": order_no, "amount": due, "coupons": coupons}
	if due == 0:
		st.pay(order_no)  # the coupons cover every seat: nothing is left to pay
		return {"type": "3", "payOrderId": pay_id}
	if p.get("channelCode") == "ali_wap_pay":
		return {"type": "2", "payOrderId": pay_id, "data": "%s/wap/pay?payOrderId=%s" % (HOST, pay_id)}
	# Alipay app order string; the sign is a digest of it, not an RSA signature (the billing stand-in checks none).
	content = '_input_charset="utf-8"&out_trade_no="%s"&subject="%s"&total_fee="%.2f"&notify_url="%s/alipay/notify"' % (
		pay_id, o["movieName"] if o else c["ticketName"], due, HOST)
	return {"type": "1", "payOrderId": pay_id, "data": {"content": base64.b64encode(content.encode("utf-8")).decode(), "sign": md5(content)}}


# -------------------------------------------------------------------- coupon (通兑券) orders
@action("createTongduiOrder", "u")
def coupon_order(st, p, u):
	c = cinema_of(st, p)
	t = next((t for t in c["tickets"] if t["ticketNo"] == p.get("ticketNo")), None)
	if not t:
		raise ApiError(404, "通兑券不存在")
	count = int(num(p.get("count"), 0))
	if not 1 <= count <= 99:
		raise ApiError(400, "数量应为1到99")
	if not is_phone(p.get("mobile")):
		raise ApiError(402, "手机号码格式错误")
	o = {"orderNo": st.next_no("C"), "uid": u["uid"], "cinemaId": c["id"], "cinemaName": c["name"],
		"ticketName": t["ticketName"], "productSize": t["productSize"], "hotsellEnd": day(t["days"]), "webMemo": t["webMemo"],
		"count": count, "payAmount": "%.1f" % (t["salePrice"] * count), "mobile": p["mobile"], "orderTime": stamp(datetime.now()),
		"paid": False, "codes": []}
	st.corders[o["orderNo"]] = o
	return {"orderInfo": st.corder_json(o)}


@action("queryTongduiOrderByStatus", "u")
def coupon_orders(st, p, u):
	mine = [st.corder_json(c) for c in reversed(list(st.corders.values())) if c["uid"] == u["uid"] and c["paid"]]
	return page_of([c for c in mine if str(c["status"]) == p.get("status")], p)


# -------------------------------------------------------------------- shake, prizes, messages
@action("doShakeDetails")
def shake_details(st, p, u):
	sh = st.seed["shake"]
	return {"data": {"name": sh["name"], "description": sh["description"], "cost": sh["cost"]}}


@action("doShakeDraw", "u")
def shake(st, p, u):
	cost = st.seed["shake"]["cost"]
	if u["score"] < cost:
		raise ApiError(103, "积分不足，每次摇奖需要%d积分" % cost)
	u["score"] -= cost
	stock = [x for x in st.presents.values() if x["stock"] > 0]
	if not stock or random.uniform(0, 100) >= st.odds:
		return {"letteryFlag": "1", "score": str(cost), "data": {"letteryFlag": "1", "score": str(cost), "presentName": ""}}
	pr = random.choice([x for x in stock if x["id"] == st.pick] or stock)
	pr["stock"] -= 1
	now = datetime.now()
	kind = pr.get("type", "1")  # "1": an exchange code to show; any other (sent by post): picture and name
	prize = {"id": st.next_no("G"), "uid": u["uid"], "type": kind, "name": pr["name"], "tinyImg": st.image("prize/%s.png" % pr["id"]),
		"presentName": pr["name"], "shakeName": st.seed["shake"]["name"], "compName": pr["compName"], "exchangeCode": digits(8) if kind == "1" else "",
		"excStartTime": day(), "excEndTime": day(pr["days"]), "description": pr["description"], "levelName": pr["levelName"],
		"time": stamp(now)}
	st.prizes.append(prize)
	st.messages.append({"id": st.next_no("M"), "uid": u["uid"], "type": "4", "title": "恭喜您摇中" + pr["name"],
		"content": pr["description"], "read": False, "time": stamp(now)})
	log("uid %s won %s" % (u["uid"], pr["name"]))
	return {"letteryFlag": "2", "score": str(cost), "data": {"letteryFlag": "2", "score": str(cost), "presentName": pr["name"]}}


@action("doAllPrize", "u")
def prizes(st, p, u):
	mine = [{k: x[k] for k in ("id", "type", "name", "tinyImg", "time")} for x in reversed(st.prizes) if x["uid"] == u["uid"]]
	return page_of(mine, p)


@action("doPresentDetails", "u")
def prize_detail(st, p, u):
	x = next((x for x in st.prizes if x["id"] == p.get("presentId") and x["uid"] == u["uid"]), None)
	if not x:
		raise ApiError(404, "奖品不存在")
	keys = ("presentName", "shakeName", "compName", "exchangeCode", "excStartTime", "excEndTime", "description", "levelName")
	return {"data": {k: x[k] for k in keys} | {"presentId": x["id"], "imageData": [{"md5": x["id"], "url": x["tinyImg"]}]}}


@action("doMessageAlert", "u")
def messages(st, p, u):
	t = p.get("type", "")
	unread = [{k: m[k] for k in ("id", "type", "title", "content", "time")} | {"status": 0}
		for m in reversed(st.messages) if m["uid"] == u["uid"] and m["type"] == t and not m["read"]]
	return {"type": t, "data": unread}


@action("doReadMessage", "u")
def read_message(st, p, u):
	m = next((m for m in st.messages if m["id"] == p.get("bulletinId") and m["uid"] == u["uid"]), None)
	if not m:
		raise ApiError(404, "消息不存在")
	m["read"] = True
	return {"msg": "已读"}


# -------------------------------------------------------------------- events, tags, capture history
@action("doAllActivity")
def events(st, p, u):
	items = [st.event_json(e) for e in st.events.values()]
	if p.get("stuats") in ("0", "1", "2"):
		items = [e for e in items if e["status"] == p["stuats"]]
	return page_of(items, p)


@action("doActivityDetails")
def event_detail(st, p, u):
	e = st.events.get(p.get("activityId", ""))
	if not e:
		raise ApiError(404, "活动不存在")
	d = st.event_json(e)
	d["tagArray"] = [t["url"] for t in d["tagArray"]]  # HuoDongDetailTask reads plain URLs
	return {"data": d}


@action("doSpeedActivity", "u")
def my_events(st, p, u):
	items = [st.event_json(e, u) for e in st.events.values() if set(e["tags"]) & set(u["scans"])]
	done = p.get("completeFlag") == "1"
	items = [e for e in items if all(t["flag"] for t in e["tagArray"]) == done]
	return page_of(items, p)


@action("doTagScan")
def tag_scan(st, p, u):
	code, u = (p.get("tagCode") or "").strip(), need_user(st, p)
	m = re.fullmatch(r".*movie\W*(\w+)", code)
	movie = m and st.movies.get(m.group(1))
	if code not in st.tags and not movie:
		raise ApiError(404, "无法识别的标签")
	first = bool(u) and code not in u["scans"]
	if first:
		u["scans"].append(code)
	if code in st.tags:
		reply = {"type": 4, "activityData": st.event_json(st.events[st.tags[code]], u)}
	else:
		reply = {"type": 3, "movieData": st.movie_json(movie)}
		if u:
			u["history"].append(  # every capture is a row of the history, the same movie again too
				{"id": movie["id"], "type": "1", "name": movie["title"], "img": st.image("thumb/%s.png" % movie["id"]), "time": stamp(datetime.now())})
	if first:
		u["score"] += 3
		reply["scoreData"] = {"score": 3}
	return reply


@action("doPhotohistory")
def capture_history(st, p, u):
	u = need_user(st, p)
	return page_of(list(reversed(u["history"])) if u else [], p)


# -------------------------------------------------------------------- app info
@action("doUpdateVersion")
def version(st, p, u):
	return {"data": dict(st.version, versionType=p.get("versionType", "android"), channel=p.get("channel", ""))}


@action("doStartAdvert")
def advert(st, p, u):
	a = st.seed["advert"]
	return {"data": {"imageUrl": st.image(a["imageUrl"]), "duartion": a["duartion"]}}


@action("doAllTopicInfo")
def banners(st, p, u):
	return {"data": [{"imageUrl": st.image(b["imageUrl"]), "url": b["url"]} for b in st.seed["banners"] if b.get("cityId", p.get("area")) == p.get("area")]}


@action("doAllRecommend")
def recommend(st, p, u):
	return {"data": [dict(r, logoLink=st.image(r["logoLink"])) for r in st.seed["recommend"]]}


# -------------------------------------------------------------------- uploads and pages
def png(w, h, rgb):
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	raw = (b"\x00" + bytes(rgb) * w) * h
	return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


SIZES = {"poster": (300, 420), "thumb": (150, 210), "still": (640, 360), "stillthumb": (160, 90), "banner": (640, 200),
	"splash": (480, 800), "event": (480, 270), "tag": (160, 160), "prize": (120, 120), "logo": (96, 96)}
PNGS = {}


def placeholder(path):
	if path not in PNGS:
		h = hashlib.md5(path.encode()).digest()
		PNGS[path] = png(*SIZES.get(path.split("/")[2] if path.count("/") > 2 else "", (200, 200)), (60 + h[0] % 150, 60 + h[1] % 150, 60 + h[2] % 150))
	return PNGS[path]


def multipart(ctype, body):
	"""{name: (bytes, filename)} of a multipart/form-data body."""
	b = re.search(r'boundary="?([^";]+)"?', ctype or "")
	parts = {}
	for chunk in body.split(b"--" + b.group(1).encode())[1:] if b else []:
		if chunk.startswith(b"--"):
			break
		head, _, data = chunk.partition(b"\r\n\r\n")
		name, fn = re.search(rb'name="([^"]*)"', head), re.search(rb'filename="([^"]*)"', head)
		if name:
			parts[name.group(1).decode()] = (data[:-2] if data.endswith(b"\r\n") else data, fn and fn.group(1).decode())
	return parts


def upload_portrait(st, q, parts):
	u = st.users.get(q.get("uid", ""))
	if not u or (q.get("sign") or "").lower() != md5(UCENTER_PREFIX + u["uid"]):
		raise ApiError(401, "用户鉴权失败")
	st.check_password(u, q.get("password"))
	if q.get("caller") != "paiyuanxian" or q.get("systemId") != "1":
		raise ApiError(400, "参数错误")
	data = parts.get("portrait", (b"",))[0]
	if not data:
		raise ApiError(400, "没有头像文件")
	u["portrait"], u["portraitVer"] = data, u["portraitVer"] + 1
	log("portrait of uid %s stored (%d bytes)" % (u["uid"], len(data)))
	return {"msg": "头像上传成功"}


def recognize(st, parts):
	"""Image recognition stand-in: answers the seeded movies now showing as candidates, ordered by the image's digest."""
	try:
		params = json.loads(parts.get("jparams", (b"{}",))[0].decode("utf-8"))
	except ValueError:
		params = {}
	img = parts.get("img_binary", (b"",))[0]
	reply = {"command": params.get("command", "0001")}
	if params.get("api_key", "").lower() != SCAN_API_KEY:
		return dict(reply, result={"accept": "0", "description": "api_key错误"}, match=[])
	if not img:
		return dict(reply, result={"accept": "0", "description": "没有收到图片"}, match=[])
	hot = [m for m in st.seed["movies"] if m["type"] == 2 and m["showing"] == 2]
	k = hashlib.md5(img).digest()[0] % len(hot)
	return dict(reply, result={"accept": "1", "description": "识别成功"},
		match=[{"description": m["title"], "thumbnail_url": st.image("thumb/%s.png" % m["id"]), "tag_code": "movie-" + m["id"]} for m in hot[k:] + hot[:k]])


def wap_page(st, q):
	pay = st.payments.get(q.get("payOrderId", ""))
	if not pay:
		return "<p>支付单不存在</p>"
	o = st.orders.get(pay["orderNo"]) or st.corders.get(pay["orderNo"])
	paid = o.get("status") == 4 if "status" in o else o["paid"]
	return ("<h3>支付宝WAP支付</h3><p>订单号：%s</p><p>支付单号：%s</p><p>金额：￥%.2f</p><p>状态：%s</p>"
		"<p>这是支付网关的替身：本页不收款，订单保持未支付。</p>") % (pay["orderNo"], pay["payOrderId"], pay["amount"], "已支付" if paid else "待支付")


def test_endpoint(st, path, p):
	if path == "/test/lastSms":
		sent = st.sms.get((p.get("phone", ""), p.get("type", "")))
		if not sent:
			raise ApiError(404, "没有发送过验证码")
		return {"data": {"code": sent["code"]}}
	if path == "/test/markPaid":
		return {"data": st.pay(p.get("orderId", ""))}
	if path == "/test/expire":
		o = st.orders.get(p.get("orderId", ""))
		if not o:
			raise ApiError(404, "订单不存在")
		o["deadline"] = datetime.now() - timedelta(seconds=1)
		st.expire()
		return {"data": st.order_json(o)}
	if path == "/test/setVersion":
		st.version["versionCode"] = str(int(p["versionCode"]))
		return {"data": st.version}
	if path == "/test/failNext":
		st.fail_next = p.get("action") or True
		return {}
	if path == "/test/analyticsDown":
		st.analytics_down = p.get("down") == "1"
		return {}
	if path == "/test/shakeOdds":
		st.odds, st.pick = num(p.get("percent"), st.odds), p.get("present", "")
		return {"data": {"percent": st.odds}}
	if path == "/test/state":
		users = [{k: v for k, v in u.items() if k not in ("portrait", "checkins", "commented")} | {"checkins": sorted(u["checkins"]), "hasPortrait": bool(u["portrait"])}
			for u in st.users.values()]
		orders = [st.order_json(o) | {"uid": o["uid"], "seats": o["seats"]} for o in st.orders.values()]
		corders = [st.corder_json(c) | {"uid": c["uid"], "paid": c["paid"]} for c in st.corders.values()]
		return {"data": {"users": users, "orders": orders, "couponOrders": corders, "prizes": st.prizes, "messages": st.messages,
			"feedback": st.feedback, "comments": st.comments}}
	raise ApiError(404, "没有这个测试接口")


def form(text):
	out = {}
	for kv in text.split("&"):
		if kv:
			k, _, v = kv.partition("=")
			out[unquote_plus(k)] = unquote_plus(v)
	return out


class Handler(BaseHTTPRequestHandler):
	server_version = "PaiyuanxianStandIn/1.0"

	def log_message(self, fmt, *args):
		pass

	def do_GET(self):
		self.route(b"")

	def do_POST(self):
		if (self.headers.get("Expect") or "").lower() == "100-continue":
			self.wfile.write(b"HTTP/1.1 100 Continue\r\n\r\n")  # the analytics client sends its body only after this
		self.route(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

	def send(self, body, ctype="application/json; charset=utf-8", status=200):
		if isinstance(body, dict):
			body = json.dumps(body, ensure_ascii=False)
		if isinstance(body, str):
			body = body.encode("utf-8")
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def route(self, body):
		url = urlsplit(self.path)
		path, q = url.path, form(url.query)
		st = self.server.store
		ctype = self.headers.get("Content-Type") or ""
		with st.lock:
			st.expire()
			try:
				if path.endswith("mainQuery.do") or path.startswith("/test/"):
					p = dict(q, **form(body.decode("utf-8", "replace")))
					name = path if path.startswith("/test/") else p.get("actionName", "")
					if st.fail_next in (True, name) and not path.startswith("/test/"):
						st.fail_next = False
						log("%s -> HTTP 500 (/test/failNext)" % name)
						return self.send({"code": 500, "msg": "网关错误"}, status=500)
					try:
						reply = dict({"code": 200, "msg": "成功"}, **(test_endpoint(st, path, p) if path.startswith("/test/") else st.dispatch(p)))
					except ApiError as e:
						reply = e.reply
					log("%s -> %s %s" % (name, reply["code"], "" if reply["code"] == 200 else reply["msg"]))
					return self.send(reply)
				if path.endswith("uploadUserPortrait.do"):
					try:
						reply = dict({"code": 200}, **upload_portrait(st, q, multipart(ctype, body)))
					except ApiError as e:
						reply = e.reply
					log("uploadUserPortrait -> %s" % reply["code"])
					return self.send(reply)
				if path.endswith("recevice_json.php"):
					reply = recognize(st, multipart(ctype, body))
					log("recevice_json.php -> accept %s" % reply["result"]["accept"])
					return self.send(reply)
				if path.endswith("postUserBehavior.do"):
					if st.analytics_down:
						return self.send({"code": 500, "msg": "网关错误"}, status=500)
					p = form(body.decode("utf-8", "replace"))
					try:
						rows = json.loads(p.get("behavior", ""))
						assert isinstance(rows, list)
					except (ValueError, AssertionError):
						return self.send({"code": 400, "msg": "behavior格式错误"})
					log("analytics: %d rows from caller %s" % (len(rows), p.get("caller", "")))
					return self.send({"code": 200, "msg": "成功"})
				if path.startswith("/img/portrait/"):
					u = st.users.get(path.split("/")[3])
					if u and u["portrait"]:
						return self.send(u["portrait"], "image/jpeg")
					return self.send(b"", "text/plain", 404)
				if path.startswith("/img/"):
					return self.send(placeholder(path), "image/png")
				if path == "/wap/pay":
					return self.send(page(wap_page(st, q)), "text/html; charset=utf-8")
				name = path[6:] if path.startswith("/page/") else path
				if name in st.seed["pages"]:
					return self.send(page(st.seed["pages"][name]), "text/html; charset=utf-8")
				if path.startswith("/apk/"):
					return self.send(b"placeholder download of the backend stand-in, not an apk", "application/vnd.android.package-archive")
				self.send(page("<p>404</p>"), "text/html; charset=utf-8", 404)
			except Exception:
				traceback.print_exc()
				self.send({"code": 500, "msg": "系统异常"})


def page(html):
	return '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"></head><body>%s</body></html>' % html


def main():
	ap = argparse.ArgumentParser(description="Stand-in for the Paiyuanxian backend")
	ap.add_argument("--port", type=int, default=8080)
	ap.add_argument("--scan-port", type=int, default=80, help="also serve recevice_json.php here (the app calls port 80); 0 = off")
	ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
	a = ap.parse_args()
	store = Store(a.seed)
	servers = []
	for port in [a.port] + ([a.scan_port] if a.scan_port and a.scan_port != a.port else []):
		try:
			srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
		except OSError as e:
			if port == a.port:
				raise
			log("scan port %d not served: %s" % (port, e))
			continue
		srv.daemon_threads = True
		srv.store = store
		servers.append(srv)
	for srv in servers[1:]:
		threading.Thread(target=srv.serve_forever, daemon=True).start()
	log("Paiyuanxian backend stand-in on %s" % ", ".join("127.0.0.1:%d" % s.server_address[1] for s in servers))
	try:
		servers[0].serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
