"""Server stand-in: the money flow: a collector deposits the money it collected with the
manager, who accepts or rejects it; the manager deposits with the feeder, who accepts or rejects it.
One deposit of a person waits PENDING at a time; balances follow from the payments, deposits and expenses."""
from store import (collected, fail, feeder_of, find_all, iso, manager_of, month_now, month_text, new_id, ok, person,
                   role_of, route)

MINIMUM = 500  # the smallest deposit a collector may make (CollectorBillSubmitActivity)


def this_month():
    return month_text(*month_now())


def collectors_of(feeder):
    return find_all('collectors', feederID=feeder['_id'])


def accepted(person_record):
    return sum(d['amount'] for d in person_record['deposits']
               if d['status'] == 'ACCEPTED' and d['depositedAt'][:7] == this_month())


def collection(feeder, payer):
    """What a user (user id) took from the feeder's customers this month."""
    return collected(find_all('lineUsers', feederID=feeder['_id']), this_month(), payer)


def expenses(feeder):
    return sum(e['amount'] for e in find_all('expenses', feederID=feeder['_id']) if e['createdAt'][:7] == this_month())


def deposit(owner, amount, billed, spent=0):
    """Records a PENDING deposit of money taken in (billed) less money spent, or says why it can't be:
    one waits already, or it is more than the balance."""
    balance = billed - spent - accepted(owner)
    if any(d['status'] == 'PENDING' for d in owner['deposits']):
        return fail('A deposit is waiting for an answer')
    if amount > balance:
        return fail('At most %d taka can be deposited' % max(balance, 0))
    owner['deposits'].append(dict(_id=new_id(), amount=amount, billCollection=billed, due=balance - amount,
                                  due_manager=balance - amount, status='PENDING', depositedAt=iso()))
    owner['depositStatus'] = 'PENDING'
    return ok(history(owner), msg='Deposit sent; it waits for an answer')


def answer(owner, form):
    """Accepts or rejects the owner's pending deposit form['depositID']."""
    pending = next((d for d in owner['deposits'] if d['_id'] == form.get('depositID') and d['status'] == 'PENDING'), None)
    status = form.get('status', '').upper()
    if pending is None or status not in ('ACCEPTED', 'REJECTED'):
        return fail('No such deposit waits for an answer')
    pending['status'] = owner['depositStatus'] = status
    return ok(history(owner), msg='Deposit accepted' if status == 'ACCEPTED' else 'Deposit rejected')


def history(owner):
    return dict(_id=owner['_id'], deposits=person(owner)['deposits'], depositStatus=owner['depositStatus'])


def amount_of(req):
    text = req.form.get('amount', '').strip()
    return int(text) if text.isdigit() else 0


@route('GET', 'getCollectors', types=('feeder', 'manager'))
def get_collectors(req):
    """The feeder's collectors with their deposits, roles and areas."""
    return ok([person(collector, 'locations') for collector in collectors_of(feeder_of(req.user))])


@route('GET', 'getCollectionHistory', types=('collector',))
def collection_history(req):
    return ok(history(role_of(req.user)))


@route('POST', 'payDeposit', types=('collector',))
def pay_deposit(req):
    collector, amount = role_of(req.user), amount_of(req)
    if amount < MINIMUM:
        return fail('Deposit at least %d taka' % MINIMUM)
    return deposit(collector, amount, collection(feeder_of(req.user), collector['userID']))


@route('POST', 'mConfirmDeposit', types=('feeder', 'manager'))
def confirm_collector_deposit(req):
    """collectorID: the collector's record id or user id."""
    feeder, wanted = feeder_of(req.user), req.form.get('collectorID')
    collector = next((c for c in collectors_of(feeder) if wanted in (c['_id'], c['userID'])), None)
    return answer(collector, req.form) if collector else fail('No such collector')


@route('GET', 'currentManager', types=('manager',))
def current_manager(req):
    return ok(person(role_of(req.user)))


@route('POST', 'mPayDeposit', types=('manager',))
def manager_deposit(req):
    """The manager takes in the collectors' accepted deposits and its own collection, and spends the expenses."""
    manager, feeder, amount = role_of(req.user), feeder_of(req.user), amount_of(req)
    if amount <= 0:
        return fail('Enter the amount in whole taka')
    billed = sum(accepted(c) for c in collectors_of(feeder)) + collection(feeder, manager['userID'])
    return deposit(manager, amount, billed, expenses(feeder))


def feeders_manager(req, wanted):
    """The feeder's manager, named by its record id or its user id."""
    manager = manager_of(role_of(req.user))
    return manager if manager and wanted in (manager['_id'], manager['userID']) else None


@route('GET', 'feederManagerHistory', types=('feeder',))
def manager_history(req):
    manager = feeders_manager(req, req.id)
    return ok(history(manager)) if manager else fail('No such manager')


@route('POST', 'confirmDeposit', types=('feeder',))
def confirm_manager_deposit(req):
    manager = feeders_manager(req, req.form.get('managerID'))
    return answer(manager, req.form) if manager else fail('No such manager')
