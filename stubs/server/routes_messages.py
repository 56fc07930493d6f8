"""Server stand-in: SMS to customers. The server sends them, not the phone; with no SMS
gateway here each message it is asked to send is recorded in DB['sms'] as
{feederID, kind ('other' to one customer, 'bulk' to a group), sendTo, message, parts, price, sentBy, sentAt},
one record a recipient; getSMS counts them."""
import math

from store import customers_for, fail, feeder_of, insert, iso, ok, route, valid_mobile

PART_PRICE = 1          # taka for each SMS part
NO_MOBILE = '01700000000'
GROUPS = {              # the customer groups of MessageBoard (its sendTo), as the customer lists draw them
    'all_customer': lambda c: True,
    'free': lambda c: int(c['monthlyBill']) == 0 and c['status'] != '3',
    'unpaid': lambda c: (c['status'] != '3' and int(c['monthlyBill']) != 0 and int(c['nextBill']) != 0
                         and c['currentMonthBS'] != 'PARTIAL'),
    'partial_paid': lambda c: c['currentMonthBS'] == 'PARTIAL' and c['status'] != '3' and int(c['nextBill']) != 0,
    'full': lambda c: int(c['nextBill']) == 0 and c['status'] != '5' and c['currentMonthBS'] in ('PARTIAL', 'FULL'),
    'advanced': lambda c: c['currentMonthBS'] == 'ADVANCED',
}
CONNECTIONS = {'dish': '1', 'internet': '2'}   # MessageBoard's userType; 'both' takes every connection


def parts(message):
    """SMS parts: 160 plain (ASCII) characters in one, 153 a part when longer; 70 and 67 for other text."""
    single, each = (160, 153) if message.isascii() else (70, 67)
    return 1 if len(message) <= single else math.ceil(len(message) / each)


def send(req, kind, mobiles):
    message, feeder = req.form.get('message', ''), feeder_of(req.user)
    for mobile in mobiles:
        insert('sms', dict(feederID=feeder['_id'], kind=kind, sendTo=mobile, message=message, parts=parts(message),
                           price=parts(message) * PART_PRICE, sentBy=req.user['_id'], sentAt=iso()))


def recipients(req):
    """The mobiles of the user's customers in the chosen group and connection type (those with a number)."""
    group, connection = GROUPS.get(req.form.get('sendTo')), CONNECTIONS.get(req.form.get('userType'))
    return [c['mobile'] for c in customers_for(req.user) if group and group(c) and c['mobile'] != NO_MOBILE
            and connection in (None, c.get('connectionType'))]


def quote(req):
    if not req.form.get('message') or req.form.get('sendTo') not in GROUPS:
        return fail('Write the message and choose the customers')
    sent, size = len(recipients(req)), parts(req.form['message'])
    return ok(smsSent=sent, smsSize=size, totalSmsPrice=sent * size * PART_PRICE)


def send_bulk(req):
    answer = quote(req)
    if answer['status']:
        send(req, 'bulk', recipients(req))
        answer['msg'] = 'SMS sent to %d customers' % answer['smsSent']
    return answer


@route('POST', 'sendSingleSMS', types=('feeder', 'manager', 'collector', 'operator'))
def send_single(req):
    mobile = req.form.get('sendTo', '')
    if not req.form.get('message') or not valid_mobile(mobile) or mobile == NO_MOBILE:
        return fail('Write the message to a customer with a mobile number')
    send(req, 'other', [mobile])
    return ok(msg='SMS sent to %s' % mobile)


route('POST', 'checkSmsBeforeSendAdmin', types=('feeder',))(quote)
route('POST', 'checkSmsBeforeSendManager', types=('manager',))(quote)
route('POST', 'sendSMSAdmin', types=('feeder',))(send_bulk)
route('POST', 'sendSMSManager', types=('manager',))(send_bulk)
