"""Shared machinery of the server stand-in: the records, the route registry, the login token,
the JSON replies, form bodies, ids, dates and the customers' billStatus ledger."""
import base64, copy, hashlib, hmac, itertools, json, os, re, string, threading, time
from datetime import datetime, timezone
from urllib.parse import parse_qs

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json')
DB = {}                       # collection name -> list of records (or the "app" settings object)
LOCK = threading.RLock()      # every request runs under it, so handlers see a consistent DB
ROUTES = {}                   # (method, name) -> (handler, auth, types)
ROLE_TABLES = {'feeder': 'feeders', 'manager': 'managers', 'operator': 'operators', 'collector': 'collectors'}
SECRET = os.urandom(16)
_counter = itertools.count(1)


def route(method, name, auth=True, types=None):
    """Registers handler(req) for METHOD /api/<name> and /api/<name>/<id> (id in req.id).
    auth=False: no token needed; types: the user types allowed (others get 403)."""
    def register(handler):
        ROUTES[(method, name)] = (handler, auth, types)
        return handler
    return register


class Request:
    """One call: method, id (the path after the route name), form (dict of str), token, user."""
    def __init__(self, method, id, body, token):
        self.method, self.id, self.token = method, id, token
        self.form = {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}
        self.user = next((u for u in DB['users'] if token in u['tokens']), None)


# ---- replies: {"status", "msg", "data"}; a handler returns one of these (or (http code, dict))
def ok(data=None, msg='', **extra):
    return dict(status=True, msg=msg, data={} if data is None else data, **extra)


def fail(msg, data=None, **extra):
    return dict(status=False, msg=msg, data={} if data is None else data, **extra)


# ---- records
def load():
    """(Re)loads seed.json; ${KEY}/${PKEY} (this/previous billStatus key), ${MONTH}/${PMONTH}
    (yyyy-MM) and ${YEAR} are replaced so the seeded bills are always this month's."""
    year, month = month_now()
    pyear, pmonth = (year, month - 1) if month else (year - 1, 11)
    with open(SEED, encoding='utf-8') as f:
        text = string.Template(f.read()).substitute(
            YEAR=year, KEY=bill_key(year, month), PKEY=bill_key(pyear, pmonth),
            MONTH=month_text(year, month), PMONTH=month_text(pyear, pmonth))
    with LOCK:
        DB.clear()
        DB.update(json.loads(text))


def new_id():
    """A 24-hex-digit Mongo-style id (lower case: no "M" that the app could take for a manager)."""
    return '%08x%016x' % (int(time.time()), next(_counter))


def insert(collection, record):
    record.setdefault('_id', new_id())
    DB[collection].append(record)
    return record


def find(collection, **match):
    return next(iter(find_all(collection, **match)), None)


def find_all(collection, **match):
    return [r for r in DB[collection] if all(r.get(k) == v for k, v in match.items())]


def view(record, *drop):
    """A copy of a record for an answer, without the given keys."""
    return {k: copy.deepcopy(v) for k, v in record.items() if k not in drop}


def person(role, *drop):
    """A copy of a feeder/manager/operator/collector record with the mobile of its login account."""
    account = find('users', _id=role.get('userID')) or {}
    return dict(view(role, *drop), mobile=account.get('mobile', ''))


def role_of(user):
    """The feeder/manager/operator/collector record of a login account (the account for admin)."""
    table = ROLE_TABLES.get(user['type'])
    return find(table, userID=user['_id']) if table else user


def feeder_of(user):
    role = role_of(user)
    if user['type'] == 'feeder':
        return role
    return find('feeders', _id=role.get('feederID')) if role else None


def manager_of(feeder):
    return find('managers', feederID=feeder['_id'])


def area_ids(collector, feeder):
    """A collector's areas: assignedAreas[] under one2many, else its single assignedArea."""
    if feeder.get('collectorBillCollection') == 'one2many':
        return list(collector.get('assignedAreas', []))
    return [collector.get('assignedArea')]


def customers_for(user):
    """The line users a user may see: the feeder's all, a collector only its areas'."""
    feeder = feeder_of(user)
    customers = find_all('lineUsers', feederID=feeder['_id'])
    if user['type'] == 'collector':
        areas = area_ids(role_of(user), feeder)
        customers = [c for c in customers if c.get('assignedArea') in areas]
    return sorted(customers, key=lambda c: c['customerID'])


def feeder_profile(feeder):
    """The feeder as the app keeps it in pref Profile (feeder) or Feeder (the others): the record
    without its photo and lists, plus feederID and the link to its manager ("" when it has none)."""
    profile = person(feeder, 'photo', 'areas', 'expenditurePurposes', 'staffs')
    manager = person(manager_of(feeder) or {'address': {}})
    profile.update(feederID=feeder['_id'], managerID=manager.get('_id', ''),
                   managerUserID=manager.get('userID', ''), managerName=manager.get('name', ''),
                   managerMobile=manager['mobile'],
                   managerAddress={k: manager['address'].get(k, '') for k in ('house', 'area', 'thana', 'district')})
    return profile


def new_account(kind, mobile):
    """A login account for a person a feeder adds (no password field in the app's forms):
    the first password is the mobile number. Returns None when the mobile is taken."""
    if find('users', mobile=mobile):
        return None
    return insert('users', {'mobile': mobile, 'password': mobile, 'type': kind, 'status': 'active', 'tokens': []})


def add_person(req, kind, table, **fields):
    """The add forms (addManager's fields): a login account whose first password is the mobile, and its record."""
    form, mobile = req.form, req.form.get('mobile', '').strip()
    account = new_account(kind, mobile) if valid_mobile(mobile) else None
    if account is None:
        msg = 'This mobile number is already registered' if valid_mobile(mobile) else 'Enter an 11-digit mobile number'
        return fail(msg, {'mobile': msg})
    record = insert(table, dict(
        {key: form.get(key, '') for key in ('name', 'houseOwnerName', 'email', 'referenceName', 'referenceMobile',
                                            'nidNUmber')},
        userID=account['_id'], feederID=feeder_of(req.user)['_id'], photo='', **fields))
    return ok(person(record), msg='%s added; the first password is the mobile number' % kind.capitalize())


def valid_mobile(mobile):
    return bool(re.fullmatch(r'01\d{9}', mobile or ''))


# ---- login token: header.payload.signature, each part base64url without padding
def _b64(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b'=').decode()


def make_token(payload):
    head = _b64(b'{"alg":"HS256","typ":"JWT"}')
    body = _b64(json.dumps(dict(payload, iat=int(time.time()), jti=next(_counter)), ensure_ascii=False).encode('utf-8'))
    return head + '.' + body + '.' + _b64(hmac.new(SECRET, (head + '.' + body).encode(), hashlib.sha256).digest())


# ---- dates: ISO UTC with milliseconds and Z; months 0-based (local clock, like the device's)
def iso(moment=None):
    moment = moment or datetime.now(timezone.utc)
    return moment.strftime('%Y-%m-%dT%H:%M:%S.') + '%03dZ' % (moment.microsecond // 1000)


def day_iso(day):
    """'2020-03-01' (as the app sends dates) -> '2020-03-01T00:00:00.000Z'."""
    return day + 'T00:00:00.000Z'


def month_now():
    now = time.localtime()
    return now.tm_year, now.tm_mon - 1


def month_text(year, month):
    return '%04d-%02d' % (int(year), int(month) + 1)


# ---- billStatus ledger: {"<yyyy>_<m0>": "<entry>, <entry>"},
# entry = <amount>_<code C|M|..>_<due after>_<paid at ISO>_<flag BILL|ADVANCED|SECURITY|SYSTEM>_<payer user id>
def bill_key(year, month):
    return '%s_%s' % (year, month)


def add_ledger(customer, key, amount, code, due_after, flag, payer_id, at=None):
    entry = '_'.join(str(part) for part in (int(amount), code, int(due_after), at or iso(), flag, payer_id))
    ledger = customer.setdefault('billStatus', {})
    ledger[key] = ledger[key] + ', ' + entry if ledger.get(key) else entry
    return entry


def ledger(customer):
    """Every entry as {key, amount, code, due, at, flag, payer, text}."""
    rows = []
    for key, value in (customer.get('billStatus') or {}).items():
        for text in re.split(r'\s*,\s*', value):
            parts = text.split('_', 5)
            if len(parts) == 6:
                rows.append(dict(key=key, amount=int(parts[0]), code=parts[1], due=int(parts[2]), at=parts[3],
                                 flag=parts[4], payer=parts[5], text=text))
    return rows


def collected(customers, month, payer=None):
    """Money taken in month 'yyyy-MM' (by payer, a user id, if given); SYSTEM entries skipped."""
    return sum(row['amount'] for c in customers for row in ledger(c)
               if 'SYSTEM' not in row['text'] and row['at'][:7] == month and payer in (None, row['payer']))
