"""Server stand-in: the customers' records: add, edit, close/reopen with the
status-change history (statusChanges), delete, the monthly fee (with an optional SMS) and the current bill."""
import time

from routes_bills import whole
from routes_messages import NO_MOBILE, send
from store import DB, customers_for, day_iso, fail, feeder_of, find_all, insert, ok, role_of, route, valid_mobile, view

STAFF = ('feeder', 'manager', 'operator')
TEXT = ('assignedArea', 'name', 'customerID', 'houseOwnerName', 'mobile', 'email', 'boxID', 'referenceName',
        'referenceMobile', 'nidNUmber', 'proficePic', 'connectionType', 'billPayType')


def customer_of(req, id):
    return next((c for c in customers_for(req.user) if c['_id'] == id), None)


def fill(req, customer):
    """Writes the add/edit form into the customer; returns a refusal message, or None."""
    form = {key: value.strip() for key, value in req.form.items()}
    if not all(form.get(key) for key in ('name', 'customerID', 'houseOwnerName')):
        return 'Enter the name, customer ID and house owner'
    if not valid_mobile(form.get('mobile')):
        return 'Enter an 11-digit mobile number'
    if any(c['customerID'].lower() == form['customerID'].lower() and c is not customer
           for c in find_all('lineUsers', feederID=customer['feederID'])):
        return 'This customer ID is in use'
    customer.update({key: form[key] for key in TEXT if key in form})
    customer['address'] = {key: form.get(key, '') for key in ('house', 'area', 'thana', 'district', 'postalcode')}
    customer.update({key: day_iso(form[key]) for key in ('joinedDate', 'activatedAt') if form.get(key)})
    # status 1: a manager's new connection whose security money is not paid yet; closing is updateStatus's
    if customer.get('status', '2') in ('1', '2'):
        customer['status'] = '1' if form.get('status') == '1' else '2'
    return None


@route('POST', 'addLineMan', types=STAFF + ('collector',))
def add_customer(req):
    bill, due = whole(req.form.get('monthlyBill')), whole(req.form.get('dueAmount'))
    if bill is None or due is None:
        return fail('Enter the monthly fee and the previous due')
    customer = dict(feederID=feeder_of(req.user)['_id'], monthlyBill=bill, dueAmount=due, nextBill=bill + due,
                    securityMoney=whole(req.form.get('securityMoney')) or 0, currentMonthBS='UNPAID', billStatus={},
                    statusChanges={})
    refusal = fill(req, customer)
    if refusal:
        return fail(refusal)
    return ok(view(insert('lineUsers', customer), 'feederID'), msg='Customer added')


@route('PUT', 'editLineUser', types=STAFF)
def edit_customer(req):
    customer = customer_of(req, req.id)
    refusal = fill(req, customer) if customer else 'No such customer'
    return fail(refusal) if refusal else ok(view(customer, 'feederID'), msg='Customer updated')


def update_status(req):
    """status 3 closes, 2 reopens; statusChanges[epoch ms] gets "S_<status>_<actor>_<actor id>_<note>"."""
    customer, status = customer_of(req, req.form.get('lineUserID')), req.form.get('status')
    if customer is None or status not in ('2', '3'):
        return fail('No such customer or status')
    entry = '_'.join(('S', status, role_of(req.user).get('name', ''), req.user['_id'], req.form.get('note', '')))
    changes, key = customer.setdefault('statusChanges', {}), str(int(time.time() * 1000))
    changes[key] = changes[key] + ', ' + entry if changes.get(key) else entry
    customer['status'] = status
    return ok(msg='Customer closed' if status == '3' else 'Customer reopened')


route('PUT', 'updateStatus', types=STAFF)(update_status)
route('POST', 'updateStatus', types=STAFF)(update_status)  # the operator's profile posts it


@route('DELETE', 'deleteLineUser', types=STAFF)
def delete_customer(req):
    customer = customer_of(req, req.id)
    if customer is None:
        return fail('No such customer')
    DB['lineUsers'].remove(customer)
    return ok(msg='Customer deleted')


@route('PUT', 'lineUserBill', types=STAFF)
def change_monthly_fee(req):
    customer, bill = customer_of(req, req.id), whole(req.form.get('newMonthlyBill'))
    if customer is None or bill is None:
        return fail('Enter the new monthly fee')
    customer['monthlyBill'] = bill
    if req.form.get('sendSms') == 'yes' and customer['mobile'] != NO_MOBILE:
        req.form['message'] = 'Dear %s, your monthly fee is now %d Tk. %s' % (
            customer['name'], bill, feeder_of(req.user).get('company', ''))
        send(req, 'alert', [customer['mobile']])
    return ok(msg='Monthly fee changed to %d Tk' % bill)


@route('PUT', 'updateBill', types=STAFF)
def change_current_bill(req):
    customer, bill = customer_of(req, req.id), whole(req.form.get('nextBill'))
    if customer is None or bill is None:
        return fail('Enter the bill')
    customer['nextBill'] = bill
    return ok(msg='Bill changed to %d Tk' % bill)
