"""Server stand-in: the account screen's figures: a month's SMS, counted in SMS parts and
priced from the sent-SMS records (DB['sms'], see routes_messages), with the account's monthly service charge."""
from store import feeder_of, find_all, month_now, month_text, ok, route

KINDS = {'bill': 'billSms', 'alert': 'alrtSms', 'bulk': 'bulkSms', 'other': 'otherSms'}


def usage(req, year, month):
    feeder, counts = feeder_of(req.user), {}
    for key in KINDS.values():
        counts[key] = counts[key + 'Price'] = 0
    for sms in find_all('sms', feederID=feeder['_id']):
        if sms['sentAt'][:7] == month_text(year, month) and sms['kind'] in KINDS:
            counts[KINDS[sms['kind']]] += sms['parts']
            counts[KINDS[sms['kind']] + 'Price'] += sms['price']
    return ok(dict(counts, monthlyServiceCharge=int(feeder.get('monthlyServiceCharge', 0))))


@route('GET', 'getSMS', types=('feeder', 'manager'))
def this_month(req):
    return usage(req, *month_now())


@route('GET', 'getAccountsPreviousMonth', types=('feeder', 'manager'))
def previous_month(req):
    year, month = month_now()
    return usage(req, *((year, month - 1) if month else (year - 1, 11)))
