"""Server stand-in: the customer lists' own call (closed customers' status changes) and the
admin's feeder list, from which the admin enters a feeder's account."""
from store import DB, customers_for, feeder_profile, find, make_token, ok, route
from routes_account import token_payload


@route('GET', 'lineUserDetails', types=('feeder', 'manager'))
def line_user_details(req):
    return ok([dict(lineUserID=customer['_id'], statusChanges=customer.get('statusChanges', {}))
               for customer in customers_for(req.user) if str(customer['status']) in ('3', '5')])


@route('GET', 'getFeeders', types=('admin',))
def feeders(req):
    """Each feeder as its login token's profile, with a token of its account for the admin to enter it."""
    answer = []
    for feeder in DB['feeders']:
        account = find('users', _id=feeder['userID'])
        account['tokens'].append(make_token(token_payload(account)))
        answer.append(dict(feeder_profile(feeder), token=account['tokens'][-1]))
    return ok(answer)
