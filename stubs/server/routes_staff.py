"""Server stand-in: the feeder's staff: collectors (add, roles, mobile, locations),
operators (add, list) and the manager's roles."""
from datetime import datetime, timezone

from store import (add_person, fail, feeder_of, find, find_all, iso, manager_of, ok, person, role_of, route,
                   valid_mobile)

COLLECTOR_ROLES = ('BILL_PRINT', 'VIEW_REPORT')
OPERATOR_ROLES = ('CUSTOMER_ADD', 'ACCOUNTS', 'INVENTORY')
MANAGER_ROLES = ('CUSTOMER_ADD', 'CUSTOMER_EDIT', 'CUSTOMER_DEACTIVATE', 'BILL_EDIT', 'MONTHLY_FEE_EDIT', 'SEND_SMS',
                 'CUSTOMER_ACTIVATE', 'CUSTOMER_DELETE')


def roles_of(form, allowed):
    """roles: names joined by commas, or "blank" for none; names outside allowed are dropped."""
    return [role for role in form.get('roles', 'blank').split(',') if role in allowed]


def collector_of(req):
    return find('collectors', _id=req.id, feederID=feeder_of(req.user)['_id'])


@route('GET', 'getCollector', types=('feeder', 'manager'))
def get_collector(req):
    collector = collector_of(req)
    return ok(person(collector, 'locations')) if collector else fail('No such collector')


@route('POST', 'addCollector', types=('feeder', 'manager'))
def add_collector(req):
    form = req.form
    return add_person(req, 'collector', 'collectors', assignedArea='', assignedAreas=[], roles=[], isDayOpen='ON',
                      deposits=[], depositStatus='', locations=[],
                      address=dict({key: form.get(key, '') for key in ('house', 'area', 'thana', 'district')},
                                   postalCode=form.get('postalcode', '')))


@route('PUT', 'editCollectorRole', types=('feeder', 'manager'))
def edit_collector_role(req):
    collector = collector_of(req)
    if collector is None:
        return fail('No such collector')
    collector['roles'] = roles_of(req.form, COLLECTOR_ROLES)
    return ok(dict(roles=collector['roles']), msg='Roles updated')


@route('POST', 'updateMobile', types=('feeder', 'manager'))
def update_mobile(req):
    """A collector's login mobile: oldMobile must be its current one, newMobile free and valid."""
    form = req.form
    collector = find('collectors', userID=form.get('userID', ''), feederID=feeder_of(req.user)['_id'])
    account = find('users', _id=collector['userID']) if collector else None
    new_mobile = form.get('newMobile', '').strip()
    if account is None or account['mobile'] != form.get('oldMobile', '').strip():
        return fail('No such collector')
    if not valid_mobile(new_mobile):
        return fail('Enter an 11-digit mobile number')
    if find('users', mobile=new_mobile):
        return fail('This mobile number is already registered')
    account['mobile'] = new_mobile
    return ok(dict(mobile=new_mobile), msg='Mobile number changed')


@route('POST', 'collectorPushLocation', types=('collector',))
def push_location(req):
    """lat, long and time (the fix's time, epoch milliseconds) of the logged-in collector."""
    form = req.form
    try:
        lat, lng = float(form.get('lat', '')), float(form.get('long', ''))
        moment = datetime.fromtimestamp(int(form.get('time', '')) / 1000, timezone.utc)
    except ValueError:
        return fail('lat, long and time are numbers')
    location = dict(createdAt=iso(moment), time=moment.astimezone().strftime('%I:%M %p'), lat=str(lat), long=str(lng))
    role_of(req.user)['locations'].append(location)
    return ok(location)


@route('GET', 'collectorPullLocation', types=('feeder', 'manager'))
def pull_location(req):
    collector = collector_of(req)
    return ok(dict(locations=collector['locations'])) if collector else fail('No such collector')


@route('POST', 'addOprator', types=('feeder',))
def add_operator(req):
    form, roles = req.form, roles_of(req.form, OPERATOR_ROLES)
    if not roles:
        return fail('Choose a role')
    return add_person(req, 'operator', 'operators', roles=roles,
                      address={key: form.get(key, '') for key in ('house', 'area', 'thana', 'district', 'postalcode')})


@route('GET', 'getOprators', types=('feeder',))
def get_operators(req):
    return ok([person(operator) for operator in find_all('operators', feederID=role_of(req.user)['_id'])])


def manager_for(req):
    manager = manager_of(role_of(req.user))
    return manager if manager and manager['_id'] == req.id else None


@route('GET', 'managerInfo', types=('feeder',))
def manager_info(req):
    manager = manager_for(req)
    return ok(person(manager, 'deposits')) if manager else fail('No such manager')


@route('PUT', 'editManagerRole', types=('feeder',))
def edit_manager_role(req):
    manager = manager_for(req)
    if manager is None:
        return fail('No such manager')
    manager['roles'] = roles_of(req.form, MANAGER_ROLES)
    return ok(dict(roles=manager['roles']), msg='Roles updated')
