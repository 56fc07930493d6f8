"""Server stand-in: login, account state (getDate), logout, and the feeder adding its manager."""
from store import (DB, add_person, fail, feeder_of, feeder_profile, find, make_token, manager_of, month_now, ok,
                   person, role_of, route)


def token_payload(user):
    """What LoginActivity.saveLoginInfo reads: id, mobile, type, profile, and per type feeder/manager."""
    kind, role = user['type'], role_of(user)
    payload = dict(id=user['_id'], mobile=user['mobile'], type=kind)
    if kind == 'admin':
        return dict(payload, profile={'name': user.get('name', '')})
    if kind == 'feeder':
        return dict(payload, profile=feeder_profile(role))
    feeder = feeder_of(user)
    payload.update(feeder=feeder_profile(feeder), profile=person(role, 'deposits', 'locations', 'photo'))
    if kind == 'collector':
        manager = person(manager_of(feeder) or {})
        payload['manager'] = dict(userID=manager.get('userID', ''), managerID=manager.get('_id', ''),
                                  name=manager.get('name', ''), mobile=manager['mobile'])
        payload['profile']['managerName'] = manager.get('name', '')
    return payload


@route('POST', 'login', auth=False)
def login(req):
    mobile, password = req.form.get('mobile', '').strip(), req.form.get('password', '').strip()
    user = find('users', mobile=mobile)
    if user is None:
        return fail('Login failed', {'mobile': 'No account has this mobile number'})
    if user['password'] != password:
        return fail('Login failed', {'password': 'Wrong password'})
    user['device'] = {key: req.form.get(key, '') for key in ('imei', 'model', 'carrier', 'simNo')}
    user['tokens'].append(make_token(token_payload(user)))
    return ok(msg='Logged in', token=user['tokens'][-1])


@route('GET', 'getDate')
def get_date(req):
    """Account state: a closed account (the user's or its feeder's) is logged out; a collector's
    day is OFF when its own or its feeder's day is closed."""
    user, app = req.user, DB['app']
    role, feeder = role_of(user), feeder_of(user) or {}
    year, month = month_now()
    data = dict(logout='closed' in (user.get('status'), feeder.get('status')),
                serverType=feeder.get('serverType', app['serverType']), bpPackage=feeder.get('bpPackage', ''),
                monthlyServiceCharge=str(feeder.get('monthlyServiceCharge', 0)), year=str(year), month=str(month),
                version=app['version'], bkashMobileNumber=app['bkashMobileNumber'],
                status=feeder.get('status', user.get('status')), photo=role.get('photo', ''),
                isDayOpen='OFF' if 'OFF' in (feeder.get('isDayOpen'), role.get('isDayOpen')) else 'ON',
                allowedBillCollectors=feeder.get('allowedBillCollectors', []), printers=feeder.get('printers', []),
                settings={'feeder': {key: feeder.get(key, '') for key in
                                     ('slogan', 'govtRegNo', 'paymentInfo', 'preMonthBillCollection')},
                          'lineUser': {key: feeder.get('settings', {}).get('lineUser', {}).get(key, '')
                                       for key in ('addSms', 'addPrint')}})
    if user['type'] in ('manager', 'operator', 'collector'):
        data['roles'] = role.get('roles', [])
    return ok(data)


@route('GET', 'logout')
def logout(req):
    req.user['tokens'].remove(req.token)
    return ok(msg='Logged out')


@route('POST', 'addManager', types=('feeder',))
def add_manager(req):
    feeder, form = role_of(req.user), req.form
    if manager_of(feeder):
        return fail('This feeder already has a manager')
    return add_person(req, 'manager', 'managers', proficePic=form.get('proficePic', ''), roles=[], deposits=[],
                      depositStatus='', address={key: form.get(key, '') for key in
                                                 ('house', 'area', 'thana', 'district', 'postalcode')})
