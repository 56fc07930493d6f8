"""Server stand-in: each user's own profile: the collector's record, the edits of the feeder,
collector and manager (the mobile is the login and stays), and the password change that the next login takes."""
from routes_account import token_payload
from store import fail, ok, person, role_of, route


def edit(req, record, *keys):
    """Stores the form's name, email and address (house, area, thana, district and the post code under
    the record's own key); answers with the profile the app keeps in pref Profile, as the login token has it."""
    form = req.form
    record.update({key: form.get(key, '').strip() for key in ('name', 'email') + keys})
    post = 'postalcode' if 'postalcode' in record['address'] else 'postalCode'
    record['address'].update({key: form.get(key, '').strip() for key in ('house', 'area', 'thana', 'district')},
                             **{post: form.get(post, '').strip()})
    return ok(token_payload(req.user)['profile'], msg='Profile updated')


@route('GET', 'getCurrentCollector', types=('collector',))
def current_collector(req):
    return ok(person(role_of(req.user), 'deposits', 'locations'))


@route('PUT', 'updateProfileCollector', types=('collector',))
def update_collector(req):
    return edit(req, role_of(req.user))


@route('PUT', 'updateProfileManager', types=('manager',))
def update_manager(req):
    return edit(req, role_of(req.user))


@route('PUT', 'updateProfileAdmin', types=('feeder',))
def update_feeder(req):
    """The feeder's form also has company, reference, NID, signature, the receipt's slogan, government
    registration and payment info, and a photo (base64; "" when none was picked keeps the old one)."""
    feeder, form = role_of(req.user), req.form
    feeder['reference'] = {'name': form.get('referenceName', ''), 'mobile': form.get('referenceMobile', '')}
    feeder['nid'] = {'number': form.get('nidNumber', '')}
    if form.get('photo'):
        feeder['photo'] = form['photo']
    return edit(req, feeder, 'company', 'signature', 'slogan', 'govtRegNo', 'paymentInfo')


@route('PUT', 'updatePassword')
def update_password(req):
    old, new = req.form.get('oldPassword', ''), req.form.get('newPassword', '').strip()
    if req.user['password'] != old:
        return fail('The current password is wrong')
    if not new:
        return fail('Enter the new password')
    req.user['password'] = new
    return ok(msg='Password changed')
